/*
 * Holds one file-browser entry's name, data, date and path, plus a checked flag used for
 * selection. The supported flag comes from the path's extension when the item is built, and
 * DirectoryItem overrides both the directory and supported flags. compareTo orders entries by
 * name, ignoring case.
 */
package net.jaldatia.pangview.model;

import android.support.annotation.NonNull;

import net.jaldatia.pangview.utils.PangViewUtils;

public class FileItem implements Comparable<FileItem>
{
	protected String name;
	protected String data;
	protected String date;
	protected String path;
	/**
	 * Package-private so that DirectoryItem can set it.
	 */
	boolean directory = false;
	protected boolean support = false;

	private boolean check = false;

	public FileItem(final String name,
					final String data,
					final String date,
					final String path)
	{
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.directory = false;
		this.support = PangViewUtils.isSupportedType(path);
	}

	public boolean isDirectory()
	{
		return this.directory;
	}

	public boolean isSupport()
	{
		return this.support;
	}

	public String getName()
	{
		return this.name;
	}

	public String getData()
	{
		return this.data;
	}

	public String getDate()
	{
		return this.date;
	}

	public String getPath()
	{
		return this.path;
	}

	public boolean isChecked()
	{
		return this.check;
	}

	public void setCheck(boolean check)
	{
		this.check = check;
	}


	public void toggle()
	{
		this.check = !this.check;
	}

	@Override
	public int compareTo(@NonNull FileItem fileItem)
	{
		// Lowercasing both names makes "apple" sort before "Banana". A null name on this item
		// throws IllegalArgumentException, and a null name on the other item throws a
		// NullPointerException.
		if (this.name != null)
			return this.name.toLowerCase().compareTo(fileItem.getName().toLowerCase());

		throw new IllegalArgumentException();
	}
}
