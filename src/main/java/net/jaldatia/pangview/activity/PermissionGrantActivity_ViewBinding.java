/*
 * Connects PermissionGrantActivity to its layout. agreeButton is looked up, cast to Button and
 * stored in agree, and both it and disagreeButton get debouncing click listeners that call agree()
 * and disagree(). unbind undoes all of this once: it clears the field and the listeners, and a
 * second call throws.
 */
package net.jaldatia.pangview.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class PermissionGrantActivity_ViewBinding implements Unbinder {
  private PermissionGrantActivity target;

  private View agreeView;

  private View disagreeView;

  @UiThread
  public PermissionGrantActivity_ViewBinding(PermissionGrantActivity target) {
    // The window's decor view serves as the root for lookups, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionGrantActivity_ViewBinding(final PermissionGrantActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the given field and method, when the id is not in the
    // layout.
    view = Utils.findRequiredView(source, R.id.agreeButton, "field 'agree' and method 'agree'");
    target.agree = Utils.castView(view, R.id.agreeButton, "field 'agree'", Button.class);
    agreeView = view;
    // ButterKnife's debouncing listener ignores a click that follows another in quick succession,
    // so a double tap sends one permission request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agree();
      }
    });
    view = Utils.findRequiredView(source, R.id.disagreeButton, "method 'disagree'");
    disagreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disagree();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionGrantActivity target = this.target;
    // target is nulled before anything else, so any later unbind call hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.agree = null;

    // Removing the listeners keeps the views from holding references back to the activity.
    agreeView.setOnClickListener(null);
    agreeView = null;
    disagreeView.setOnClickListener(null);
    disagreeView = null;
  }
}
