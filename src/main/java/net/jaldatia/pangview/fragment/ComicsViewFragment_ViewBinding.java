/*
 * Connects a ComicsViewFragment to its inflated layout. The constructor finds the required
 * R.id.comics view, typed as CustomImageView, and stores it in mComicsView; unbind clears that
 * field again.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.widget.CustomImageView;

public class ComicsViewFragment_ViewBinding implements Unbinder {
    private ComicsViewFragment target;

    @UiThread
    public ComicsViewFragment_ViewBinding(ComicsViewFragment target, View source) {
        this.target = target;

        target.mComicsView = Utils.findRequiredViewAsType(source, R.id.comics, "field 'mComicsView'", CustomImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ComicsViewFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mComicsView = null;
    }
}
