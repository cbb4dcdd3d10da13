/*
 * Callback that receives the path of a clicked directory.
 */
package net.jaldatia.pangview.listener;

public interface OnDirectoryClickListener
{
	void clicked(final String path);
}
