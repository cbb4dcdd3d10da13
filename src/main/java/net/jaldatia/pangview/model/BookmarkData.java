package net.jaldatia.pangview.model;

/**
 * A saved page of a comic. Two bookmarks are the same when name and page match, the key under
 * which DbHelper stores them.
 */
public class BookmarkData
{
	String mName;
	String mPath;
	int mPage;
	String mDescription;

	public String getName()
	{
		return this.mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public String getPath()
	{
		return this.mPath;
	}

	public void setPath(String path)
	{
		this.mPath = path;
	}

	public int getPage()
	{
		return this.mPage;
	}

	public void setPage(int page)
	{
		this.mPage = page;
	}

	public String getDescription()
	{
		return this.mDescription;
	}

	public void setDescription(String description)
	{
		this.mDescription = description;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof BookmarkData))
			return false;

		BookmarkData other = (BookmarkData) o;
		return this.mPage == other.mPage && this.mName != null && this.mName.equals(other.mName);
	}

	@Override
	public int hashCode()
	{
		return (this.mName != null ? this.mName.hashCode() : 0) * 31 + this.mPage;
	}
}
