/*
 * Connects ComicViewDragSettingFragment's mTab and mViewPager to the TabLayout with id tab and the
 * ViewPager with id pager inside source, and sets both back to null on unbind. Unbind may run only
 * once, after the constructor; clearing target makes a repeat call throw IllegalStateException.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class ComicViewDragSettingFragment_ViewBinding implements Unbinder {
    private ComicViewDragSettingFragment target;

    @UiThread
    public ComicViewDragSettingFragment_ViewBinding(ComicViewDragSettingFragment target, View source) {
        this.target = target;

        // Both lookups are required, so a layout lacking either id fails at binding time rather
        // than later.
        target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ComicViewDragSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTab = null;
        target.mViewPager = null;
    }
}
