/*
 * Connects a DeleteFragment to its layout. The constructor finds the required RecyclerView and the
 * confirm and select_all views, and attaches ButterKnife DebouncingOnClickListeners that filter
 * rapid repeat clicks and forward the rest to onConfirm and onSelectAll.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class DeleteFragment_ViewBinding implements Unbinder {
    private DeleteFragment target;

    /**
     * Both clicked views are kept so that unbind can detach the listeners attached to them.
     */
    private View view2131230793;
    private View view2131230960;

    @UiThread
    public DeleteFragment_ViewBinding(final DeleteFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirm'");
        view2131230793 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirm();
            }
        });
        view = Utils.findRequiredView(source, R.id.select_all, "method 'onSelectAll'");
        view2131230960 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectAll();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeleteFragment target = this.target;
        // Clears the RecyclerView field and removes both click listeners, so the released fragment
        // is no longer called from its views; calling this a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        view2131230793.setOnClickListener(null);
        view2131230793 = null;
        view2131230960.setOnClickListener(null);
        view2131230960 = null;
    }
}
