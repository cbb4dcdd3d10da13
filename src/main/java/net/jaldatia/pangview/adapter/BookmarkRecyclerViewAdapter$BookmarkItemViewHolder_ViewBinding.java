/*
 * Looks up the seven child views of a bookmark card inside the given source view and stores each
 * one in the matching field of a BookmarkItemViewHolder. unbind clears those fields again. The
 * constructor must run before the holder uses any view field. Each instance can be unbound only
 * once, because a null target is what marks the bindings as already cleared.
 */
package net.jaldatia.pangview.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.widget.GridImageView;

public class BookmarkRecyclerViewAdapter$BookmarkItemViewHolder_ViewBinding implements
		Unbinder {
	/**
	 * Holder whose fields this instance fills. It becomes null after unbind, which makes a second
	 * unbind throw.
	 */
	private BookmarkRecyclerViewAdapter.BookmarkItemViewHolder target;

	@UiThread
	public BookmarkRecyclerViewAdapter$BookmarkItemViewHolder_ViewBinding(
			BookmarkRecyclerViewAdapter.BookmarkItemViewHolder target,
			View source) {
		this.target = target;

		// findRequiredViewAsType fails if the id is absent from the source view or the view has
		// another type. A layout that lacks any of these ids therefore cannot produce a holder.
		target.container = Utils.findRequiredViewAsType(source,
				R.id.container, "field 'container'", CardView.class);
		target.image = Utils.findRequiredViewAsType(source, R.id.image,
				"field 'image'", GridImageView.class);
		target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
				TextView.class);
		target.description = Utils.findRequiredViewAsType(source, R.id.description,
				"field 'description'", TextView.class);
		target.page = Utils.findRequiredViewAsType(source, R.id.page, "field 'page'",
				TextView.class);
		target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel,
				"field 'cancel'", Button.class);
		target.delete = Utils.findRequiredViewAsType(source, R.id.delete,
				"field 'delete'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BookmarkRecyclerViewAdapter.BookmarkItemViewHolder target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields are nulled, so that a repeated call sees null and throws
		// instead of running twice.
		this.target = null;

		target.container = null;
		target.image = null;
		target.text = null;
		target.description = null;
		target.page = null;
		target.cancel = null;
		target.delete = null;
	}
}
