/*
 * Page-access contract returned by ArchiveFactory; Type tells callers which container format backs
 * an instance.
 */
package net.jaldatia.pangview.decompress;

import android.graphics.Bitmap;

public interface IComicsFormat {
	public enum Type {
		ZIP, RAR, PDF
	}
	public Bitmap getPreviewPage(int pageNumber);
	public Bitmap getScreen(int pageNumber);
	public Bitmap getFirst();
	public boolean isCached(int pageNumber);
	public int getLength();
	public int getLastIndex();
	public Type getType();
	public void destroy();
}
