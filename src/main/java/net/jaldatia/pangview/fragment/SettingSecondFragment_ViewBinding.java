/*
 * Connects SettingSecondFragment's annotated view fields to a view and later releases them: the
 * constructor looks up each id in the inflated view and stores the result on the fragment, and
 * unbind sets those fields back to null.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class SettingSecondFragment_ViewBinding implements Unbinder {
  private SettingSecondFragment target;

  @UiThread
  public SettingSecondFragment_ViewBinding(SettingSecondFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class, and the quoted field name appears in that error.
    target.mKeepOnScreen = Utils.findRequiredViewAsType(source, R.id.keepOnScreen, "field 'mKeepOnScreen'", SwitchCompat.class);
    target.mShowStatusbar = Utils.findRequiredViewAsType(source, R.id.showStatusbar, "field 'mShowStatusbar'", SwitchCompat.class);
    target.mShowArrow = Utils.findRequiredViewAsType(source, R.id.showArrow, "field 'mShowArrow'", SwitchCompat.class);
    target.mIgnoreRatio = Utils.findRequiredViewAsType(source, R.id.ignoreRatio, "field 'mIgnoreRatio'", SwitchCompat.class);
    target.mShowPage = Utils.findRequiredViewAsType(source, R.id.showPage, "field 'mShowPage'", SwitchCompat.class);
    target.mBrightnessCheck = Utils.findRequiredViewAsType(source, R.id.brightnessCheck, "field 'mBrightnessCheck'", CheckBox.class);
    target.mBrightnessValue = Utils.findRequiredViewAsType(source, R.id.brightnessValue, "field 'mBrightnessValue'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingSecondFragment target = this.target;
    // Because target is cleared before the fields, a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKeepOnScreen = null;
    target.mShowStatusbar = null;
    target.mShowArrow = null;
    target.mIgnoreRatio = null;
    target.mShowPage = null;
    target.mBrightnessCheck = null;
    target.mBrightnessValue = null;
  }
}
