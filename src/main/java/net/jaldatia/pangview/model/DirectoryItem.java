/*
 * A FileItem flagged as a directory and never supported, whatever extension its path has.
 */
package net.jaldatia.pangview.model;

public class DirectoryItem extends FileItem
{
	public DirectoryItem(final String name,
						 final String data,
						 final String date,
						 final String path)
	{
		super(name, data, date, path);
		this.directory = true;
		this.support = false;
	}
}
