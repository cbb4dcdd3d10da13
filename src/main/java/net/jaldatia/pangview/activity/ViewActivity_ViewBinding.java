/*
 * Fills nine view fields of ViewActivity from its layout and clears them again in unbind. Six are
 * looked up and cast to a specific type: the sliding panel, a card, text views and images.
 * mProgress, mBookmark and mDragView stay plain View references. No click handlers are attached,
 * so unbinding only nulls the fields, and it can run once; a second call throws
 * IllegalStateException.
 */
package net.jaldatia.pangview.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.jaldatia.pangview.R;

public class ViewActivity_ViewBinding implements Unbinder {
  private ViewActivity target;

  @UiThread
  public ViewActivity_ViewBinding(ViewActivity target) {
    // Uses the window's decor view as the lookup root, so ViewActivity must have set its layout
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewActivity_ViewBinding(ViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has a
    // different type.
    target.mSlidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'mSlidingLayout'", SlidingUpPanelLayout.class);
    target.mToast = Utils.findRequiredViewAsType(source, R.id.toast, "field 'mToast'", CardView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.page, "field 'mTextView'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrow'", ImageView.class);
    target.mArrowDown = Utils.findRequiredViewAsType(source, R.id.arrow_down, "field 'mArrowDown'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // These three are fetched without a cast, so any view type with these ids is accepted.
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mBookmark = Utils.findRequiredView(source, R.id.bookmark, "field 'mBookmark'");
    target.mDragView = Utils.findRequiredView(source, R.id.dragView, "field 'mDragView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewActivity target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views once the binding is
    // released.
    target.mSlidingLayout = null;
    target.mToast = null;
    target.mTextView = null;
    target.mArrow = null;
    target.mArrowDown = null;
    target.mTitle = null;
    target.mProgress = null;
    target.mBookmark = null;
    target.mDragView = null;
  }
}
