/*
 * Connects PasswordFragment's two view fields to the views with the matching ids in the inflated
 * layout, and clears them again when unbind is called.
 */
package net.jaldatia.pangview.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class PasswordFragment_ViewBinding implements Unbinder {
  private PasswordFragment target;

  @UiThread
  public PasswordFragment_ViewBinding(PasswordFragment target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in the layout with a compatible type.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEditText'", EditText.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordFragment target = this.target;
    // Unbinding is one-shot: target is nulled first, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mImageView = null;
  }
}
