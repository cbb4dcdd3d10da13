/*
 * Connects ClosetActivity's three view fields to the views with matching ids, and later clears
 * them. The one-argument constructor searches the window's decor view, and each required lookup
 * throws if no view with that id is found. unbind() takes the target and nulls its own reference
 * first, so a second call throws IllegalStateException, and then it sets the three fields to null.
 * ClosetActivity reaches it through unbinder.unbind() in onDestroy.
 */
package net.jaldatia.pangview.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class ClosetActivity_ViewBinding implements Unbinder {
  private ClosetActivity target;

  @UiThread
  public ClosetActivity_ViewBinding(ClosetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClosetActivity_ViewBinding(ClosetActivity target, View source) {
    this.target = target;

    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClosetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.mNavigationView = null;
  }
}
