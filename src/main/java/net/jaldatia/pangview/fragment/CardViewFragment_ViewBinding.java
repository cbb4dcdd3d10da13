/*
 * Binds CardViewFragment's annotated fields to views in the inflated layout and wires the floating
 * button's click to onFabClicked. The constructor looks up each required view by id and assigns it
 * to the fragment. unbind() nulls those fields and removes the click listener, and a second call
 * throws.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.widget.GridImageView;

public class CardViewFragment_ViewBinding implements Unbinder {
  private CardViewFragment target;

  /**
   * The button is kept here so unbind() can remove the click listener it set.
   */
  private View fabView;

  @UiThread
  public CardViewFragment_ViewBinding(final CardViewFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView fails if the id is absent, and the description names the field and method
    // bound to it.
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClicked'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener passes taps to doClick, which calls the fragment's onFabClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClicked();
      }
    });
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", RecyclerViewHeader.class);
    target.mRecentContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mRecentContainer'", CardView.class);
    target.mRecentImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mRecentImageView'", GridImageView.class);
    target.mRecentTitleView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mRecentTitleView'", TextView.class);
    target.mRecentPageView = Utils.findRequiredViewAsType(source, R.id.page, "field 'mRecentPageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardViewFragment target = this.target;
    // Clearing target first makes any later unbind() call throw instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mFab = null;
    target.mHeader = null;
    target.mRecentContainer = null;
    target.mRecentImageView = null;
    target.mRecentTitleView = null;
    target.mRecentPageView = null;

    // Removing the listener drops the button's reference back to the fragment.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
