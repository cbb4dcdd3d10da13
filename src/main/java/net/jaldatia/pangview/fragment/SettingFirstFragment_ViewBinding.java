/*
 * Connects SettingFirstFragment's ten view fields to the views with the matching ids in the
 * inflated layout. It keeps the fragment as target until unbind clears every field and drops the
 * reference.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class SettingFirstFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which is how a repeated unbind is detected.
   */
  private SettingFirstFragment target;

  @UiThread
  public SettingFirstFragment_ViewBinding(SettingFirstFragment target, View source) {
    // The target is stored before any field is assigned, and each field is looked up by id in the
    // inflated source view.
    this.target = target;

    // Each lookup requires the id to be present in the layout with a view of the declared type.
    target.mPageSeekBar = Utils.findRequiredViewAsType(source, R.id.pageSeekBar, "field 'mPageSeekBar'", SeekBar.class);
    target.mCurrentPage = Utils.findRequiredViewAsType(source, R.id.currentPage, "field 'mCurrentPage'", EditText.class);
    target.mLastPage = Utils.findRequiredViewAsType(source, R.id.lastPage, "field 'mLastPage'", TextView.class);
    target.mPageSeekDone = Utils.findRequiredViewAsType(source, R.id.pageSeekDone, "field 'mPageSeekDone'", Button.class);
    target.mCcw = Utils.findRequiredViewAsType(source, R.id.ccw, "field 'mCcw'", Button.class);
    target.mCw = Utils.findRequiredViewAsType(source, R.id.cw, "field 'mCw'", Button.class);
    target.mGuide = Utils.findRequiredViewAsType(source, R.id.guide, "field 'mGuide'", SwitchCompat.class);
    target.mDirectionGroup = Utils.findRequiredViewAsType(source, R.id.directionGroup, "field 'mDirectionGroup'", RadioGroup.class);
    target.mDivideGroup = Utils.findRequiredViewAsType(source, R.id.divideGroup, "field 'mDivideGroup'", RadioGroup.class);
    target.mFitGroup = Utils.findRequiredViewAsType(source, R.id.fitGroup, "field 'mFitGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFirstFragment target = this.target;
    // Unbinding is allowed once per binding; a second call throws here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer holds the fragment
    // after this call.
    this.target = null;

    // Every bound field is set to null, so code that touches a view after onDestroyView sees null
    // instead of a view from the destroyed layout.
    target.mPageSeekBar = null;
    target.mCurrentPage = null;
    target.mLastPage = null;
    target.mPageSeekDone = null;
    target.mCcw = null;
    target.mCw = null;
    target.mGuide = null;
    target.mDirectionGroup = null;
    target.mDivideGroup = null;
    target.mFitGroup = null;
  }
}
