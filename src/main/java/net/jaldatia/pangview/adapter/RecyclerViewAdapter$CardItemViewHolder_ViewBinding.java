/*
 * Wires the card layout's child views into a CardItemViewHolder and later undoes that wiring. The
 * constructor looks up each required view by id in the source view, stores it in the holder's
 * fields, and routes clicks on the cancel button to onClickedCancelButton through a debouncing
 * listener. unbind may run once: it nulls every bound field and detaches the cancel listener, and
 * a second call throws.
 */
package net.jaldatia.pangview.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.widget.GridImageView;

public class RecyclerViewAdapter$CardItemViewHolder_ViewBinding implements Unbinder {
  private RecyclerViewAdapter.CardItemViewHolder target;

  /**
   * Keeps the cancel button so unbind can detach its click listener after the holder's fields are
   * cleared.
   */
  private View view2131230775;

  @UiThread
  public RecyclerViewAdapter$CardItemViewHolder_ViewBinding(final RecyclerViewAdapter.CardItemViewHolder target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", CardView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", GridImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextView.class);
    target.page = Utils.findRequiredViewAsType(source, R.id.page, "field 'page'", TextView.class);
    // The cancel view is fetched as a plain View first because it serves both as a field and as a
    // click target; castView then checks its type for the field.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClickedCancelButton'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    view2131230775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedCancelButton();
      }
    });
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerViewAdapter.CardItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeat unbind hit the check above.
    this.target = null;

    target.container = null;
    target.image = null;
    target.text = null;
    target.progress = null;
    target.page = null;
    target.cancel = null;
    target.delete = null;

    view2131230775.setOnClickListener(null);
    view2131230775 = null;
  }
}
