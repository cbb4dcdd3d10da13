/*
 * Connects ListViewFragment's seven annotated view fields to views found by id in the inflated
 * layout, and clears them again on unbind. It wires no click handlers, so unbind has no listeners
 * to remove and only nulls the fields; ListViewFragment sets up its own click handling in code.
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
import butterknife.internal.Utils;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.widget.GridImageView;

public class ListViewFragment_ViewBinding implements Unbinder {
    private ListViewFragment target;

    @UiThread
    public ListViewFragment_ViewBinding(ListViewFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is absent or the view is not of the
        // field's type, so binding fails at once rather than leaving a null field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", RecyclerViewHeader.class);
        target.mRecentContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mRecentContainer'", CardView.class);
        target.mRecentImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mRecentImageView'", GridImageView.class);
        target.mRecentTitleView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mRecentTitleView'", TextView.class);
        target.mRecentPageView = Utils.findRequiredViewAsType(source, R.id.page, "field 'mRecentPageView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ListViewFragment target = this.target;
        // Unbinding twice throws; ListViewFragment calls unbind once per view, in onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mFab = null;
        target.mHeader = null;
        target.mRecentContainer = null;
        target.mRecentImageView = null;
        target.mRecentTitleView = null;
        target.mRecentPageView = null;
    }
}
