/*
 * Connects FileFragment's annotated fields and click handlers to the views of its inflated layout,
 * and undoes this on unbind. The constructor finds each view by id, casting it where a field needs
 * a type, stores it in the fragment and keeps the two clickable views so their listeners can be
 * cleared later. The sdcard view serves both the mSdcard field and moveSdCard; the internal view
 * serves only moveInternalStorage.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class FileFragment_ViewBinding implements Unbinder {
    private FileFragment target;

    private View sdcardView;
    private View internalView;

    @UiThread
    public FileFragment_ViewBinding(final FileFragment target, View source) {
        this.target = target;

        // The required lookups throw, naming the field or method, when the id is missing from
        // source or the view has the wrong type, so binding fails at once instead of leaving a
        // null field.
        target.mPath = Utils.findRequiredViewAsType(source, R.id.path, "field 'mPath'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.sdcard, "field 'mSdcard' and method 'moveSdCard'");
        target.mSdcard = Utils.castView(view, R.id.sdcard, "field 'mSdcard'", Button.class);
        sdcardView = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks, so a fast double tap
        // reaches moveSdCard once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.moveSdCard();
            }
        });
        target.mAdd = Utils.findRequiredViewAsType(source, R.id.add, "field 'mAdd'", Button.class);
        target.mSelectAll = Utils.findRequiredViewAsType(source, R.id.selectAll, "field 'mSelectAll'", Button.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
        view = Utils.findRequiredView(source, R.id.internal, "method 'moveInternalStorage'");
        internalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.moveInternalStorage();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        FileFragment target = this.target;
        // A second unbind throws; target is cleared first, marking the binding as used before
        // fields and listeners are dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPath = null;
        target.mSdcard = null;
        target.mAdd = null;
        target.mSelectAll = null;
        target.mListView = null;

        sdcardView.setOnClickListener(null);
        sdcardView = null;
        internalView.setOnClickListener(null);
        internalView = null;
    }
}
