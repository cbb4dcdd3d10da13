/*
 * Connects BookmarkFragment's mRecyclerView to the RecyclerView with id recyclerView inside source
 * when constructed, and sets it back to null on unbind. Unbind works once: it clears target, so a
 * second call throws IllegalStateException.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class BookmarkFragment_ViewBinding implements Unbinder {
    private BookmarkFragment target;

    @UiThread
    public BookmarkFragment_ViewBinding(BookmarkFragment target, View source) {
        this.target = target;

        // Required lookup: if source holds no view with this id, ButterKnife throws here instead
        // of leaving the field null.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookmarkFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
