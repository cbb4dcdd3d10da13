package net.jaldatia.pangview.model;

import android.support.annotation.NonNull;

import net.jaldatia.pangview.utils.PangViewUtils;

/**
 * One comic of the library, as stored in the DB row of the same name. Entries are equal when their
 * names are equal and are ordered by the natural order of their names ("vol9.zip" before
 * "vol10.zip"). Gson writes every field but the delete mark into the exported progress list.
 */
public class ComicsData implements Comparable<ComicsData>
{
	String name;
	String path;
	int endPage;
	int currentPage;
	long timeStamp;
	transient boolean delete = false;

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return this.path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public int getEndPage()
	{
		return this.endPage;
	}

	public void setEndPage(int endPage)
	{
		this.endPage = endPage;
	}

	public int getCurrentPage()
	{
		return this.currentPage;
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	public long getTimeStamp()
	{
		return this.timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public boolean isDeleted()
	{
		return this.delete;
	}

	public void delete(boolean delete)
	{
		this.delete = delete;
	}

	@Override
	public int compareTo(@NonNull ComicsData comicsData)
	{
		return PangViewUtils.makeDummyPage(this.name).compareTo(PangViewUtils.makeDummyPage(comicsData.name));
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ComicsData && this.name != null && this.name.equals(((ComicsData) o).name);
	}

	@Override
	public int hashCode()
	{
		return this.name != null ? this.name.hashCode() : 0;
	}
}
