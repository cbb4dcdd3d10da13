/*
 * Looks up the four check boxes of SettingThirdFragment in the inflated view, assigns them to its
 * fields, and nulls those fields again on unbind.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class SettingThirdFragment_ViewBinding implements Unbinder {
  private SettingThirdFragment target;

  @UiThread
  public SettingThirdFragment_ViewBinding(SettingThirdFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not a CheckBox.
    target.mTap = Utils.findRequiredViewAsType(source, R.id.tap, "field 'mTap'", CheckBox.class);
    target.mFling = Utils.findRequiredViewAsType(source, R.id.flick, "field 'mFling'", CheckBox.class);
    target.mVolumeKey = Utils.findRequiredViewAsType(source, R.id.volumeKey, "field 'mVolumeKey'", CheckBox.class);
    target.mPageSliding = Utils.findRequiredViewAsType(source, R.id.page_sliding, "field 'mPageSliding'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingThirdFragment target = this.target;
    // Because target is cleared first, a repeated unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTap = null;
    target.mFling = null;
    target.mVolumeKey = null;
    target.mPageSliding = null;
  }
}
