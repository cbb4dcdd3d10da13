/*
 * Finds the six child views of a reading-list card in the given source view and assigns them to
 * the ListViewHolder's fields. unbind nulls those fields again. A null target is the marker that
 * the bindings were cleared, so a second unbind throws.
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

public class ListViewAdapter$ListViewHolder_ViewBinding implements Unbinder {
	/**
	 * Holder being filled. Null once unbind has run.
	 */
	private ListViewAdapter.ListViewHolder target;

	@UiThread
	public ListViewAdapter$ListViewHolder_ViewBinding(
			ListViewAdapter.ListViewHolder target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing from the source view or the view has another
		// type.
		target.container = Utils.findRequiredViewAsType(source,
				R.id.container, "field 'container'", CardView.class);
		target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
				TextView.class);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress,
				"field 'progress'", TextView.class);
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
		ListViewAdapter.ListViewHolder target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Set to null first so that a repeated unbind fails at the check above.
		this.target = null;

		target.container = null;
		target.text = null;
		target.progress = null;
		target.page = null;
		target.cancel = null;
		target.delete = null;

	}

}
