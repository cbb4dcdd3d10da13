/*
 * Callbacks for comics data: per-index add, remove and change, plus initialization and general
 * change.
 */
package net.jaldatia.pangview.listener;

public interface ComicsDataChangedListener {
	void onItemAdded(final int index);
	void onItemRemoved(final int index);
	void onItemChanged(final int index);
	void onInitialized();
	void onChanged();
}
