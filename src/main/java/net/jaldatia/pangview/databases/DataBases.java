/*
 * Holds the SQL and column names for two tables: list, one row per comic with its current page,
 * last page and last-read time, and bookmark_list, one row per saved page. Both use UNIQUE ON
 * CONFLICT REPLACE, so inserting an existing name or key replaces the old row rather than failing.
 */
package net.jaldatia.pangview.databases;

import android.provider.BaseColumns;

class DataBases {
	static final class CreateDB implements BaseColumns{
		static final String _TABLENAME = "list";
		static final String _CREATE =
			"CREATE TABLE IF NOT EXISTS "+_TABLENAME+"(" +
				"_id integer primary key autoincrement, " +
				"name text UNIQUE ON CONFLICT REPLACE, " +
				"path text not null, " +
				"current integer," +
				"timestamp long," +
				"max integer);";
		static final String NAME = "name";
		static final String path = "path";
		static final String current = "current";
		static final String max = "max";
		static final String TIMESTAMP = "timestamp";

		static final String _BOOKMARK_TABLE_NAME = "bookmark_list";
		static final String _BOOKMARK_CREATE =
				"CREATE TABLE IF NOT EXISTS "+_BOOKMARK_TABLE_NAME+"(" +
						"_id integer primary key autoincrement, " +
						"key text UNIQUE ON CONFLICT REPLACE, " +
						"name text not null, " +
						"description text not null, " +
						"path text not null, " +
						"current integer);";
		/**
		 * Holds the name-and-page string that DbHelper builds, which is what makes each page
		 * bookmark unique.
		 */
		static final String KEY = "key";
		static final String DESCRIPTION = "description";
	}
}
