/*
 * Looks up the seven child views of a delete-list card, including the check box, inside the given
 * source view and assigns them to the matching DeleteListViewHolder fields. unbind nulls those
 * fields again. A null target marks the bindings as cleared, so each instance can be unbound only
 * once.
 */
package net.jaldatia.pangview.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;

public class DeleteRecyclerViewAdapter$DeleteListViewHolder_ViewBinding
		implements Unbinder {
	/**
	 * Holder being filled. Null after unbind, which makes a second unbind throw.
	 */
	private DeleteRecyclerViewAdapter.DeleteListViewHolder target;

	@UiThread
	public DeleteRecyclerViewAdapter$DeleteListViewHolder_ViewBinding(
			DeleteRecyclerViewAdapter.DeleteListViewHolder target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing from the source view or the view has a different
		// type, so all seven ids must exist in the row layout.
		target.container = Utils.findRequiredViewAsType(source,
				R.id.container, "field 'container'", CardView.class);
		target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
				TextView.class);
		target.page = Utils.findRequiredViewAsType(source, R.id.page, "field 'page'",
				TextView.class);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress,
				"field 'progress'", TextView.class);
		target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel,
				"field 'cancel'", Button.class);
		target.delete = Utils.findRequiredViewAsType(source, R.id.delete,
				"field 'delete'", Button.class);
		target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'",
				CheckBox.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DeleteRecyclerViewAdapter.DeleteListViewHolder target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Set to null before the fields are cleared, so a repeated unbind fails at the check
		// above.
		this.target = null;

		target.container = null;
		target.text = null;
		target.page = null;
		target.progress = null;
		target.cancel = null;
		target.delete = null;
		target.check = null;

	}

}
