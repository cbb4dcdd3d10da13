/*
 * Stores comic read progress and bookmarks in SQLite through one static connection shared by every
 * instance. Constructing a DbHelper opens the connection if needed, which lets SQLiteOpenHelper
 * create or upgrade the schema. An upgrade reads all comic rows into a static list and adds the
 * timestamp column, and the onCreate call that follows in the constructor reinserts that list. The
 * instance methods all go through the static connection until closeDB closes it; open and close do
 * nothing.
 */
package net.jaldatia.pangview.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.jaldatia.pangview.databases.DataBases.CreateDB;
import net.jaldatia.pangview.model.BookmarkData;
import net.jaldatia.pangview.model.ComicsData;

public class DbHelper {
	private static final String DATABASE_NAME = "comics_list.db";
	/**
	 * Raising this number makes the next open on an existing database run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 8;
	private static SQLiteDatabase sDB;
	/**
	 * Static so rows read during onUpgrade survive until the constructor's onCreate call reinserts
	 * them.
	 */
	private static List<ComicsData> mMigrationList = new ArrayList<>();

	private Context mContext;

	private class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CreateDB._CREATE);
			db.execSQL(CreateDB._BOOKMARK_CREATE);
			// Because name replaces on conflict, reinserting a migrated row swaps out the existing
			// row of that name instead of duplicating it.
			if (mMigrationList.size() > 0) {
				for (ComicsData item : mMigrationList) {
					ContentValues values = new ContentValues();
					values.put(CreateDB.NAME, item.getName());
					values.put(CreateDB.path, item.getPath());
					values.put(CreateDB.current, item.getCurrentPage());
					values.put(CreateDB.max, item.getEndPage());
					values.put(CreateDB.TIMESTAMP, item.getTimeStamp());
					db.insert(CreateDB._TABLENAME, null, values);
				}
				// Emptied so later constructions, which call onCreate again, do not insert the
				// same rows twice.
				mMigrationList.clear();
			}
		}
		//버전이 올랐을 때 할 작업들
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any failure here, such as the ALTER when the column already exists, is swallowed;
			// rows read before it stay in the list and are still reinserted by onCreate.
			try {
				Cursor rawCursor = db.rawQuery("SELECT  * FROM list ORDER BY name ASC", null);
				while (rawCursor.moveToNext()) {
					ComicsData item = new ComicsData();
					item.setName(rawCursor.getString(rawCursor.getColumnIndex("name")));
					item.setPath(rawCursor.getString(rawCursor.getColumnIndex("path")));
					item.setEndPage(rawCursor.getInt(rawCursor.getColumnIndex("max")));
					item.setCurrentPage(rawCursor.getInt(rawCursor.getColumnIndex("current")));
					// Rows from before the timestamp column get 3, older than any clock time.
					int timeStamp = rawCursor.getColumnIndex("timestamp");
					item.setTimeStamp(timeStamp < 0 ? 3L : rawCursor.getLong(timeStamp));
					mMigrationList.add(item);
				}
				rawCursor.close();
				db.execSQL("ALTER TABLE list ADD COLUMN timestamp long;");
			} catch (Exception e) {}
		}
	}

	public DbHelper(Context context) {
		mContext = context;
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening may run onCreate or onUpgrade. The shared connection is opened only when none is
		// open. onCreate is then called again on every construction: IF NOT EXISTS makes the DDL a
		// no-op, and the call flushes rows stashed by an upgrade.
		if (sDB == null || !sDB.isOpen()) {
			sDB = dbHelper.getWritableDatabase();
		}
		dbHelper.onCreate(sDB);
	}

	/**
	 * Returns this without opening anything; the constructor has already opened the shared
	 * connection.
	 */
	public DbHelper open() throws SQLException {
		return this;
	}

	public void close() {
	}

	/**
	 * Closes the connection for every instance; the next construction opens a new one.
	 */
	public static void closeDB() {
		sDB.close();
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllColumns() {
		return sDB.rawQuery("SELECT  * FROM list ORDER BY name ASC", null);
	}

	/**
	 * A row whose name already exists is replaced whole, including its timestamp.
	 */
	public void insert(ComicsData item, long timeStamp) {
		ContentValues values = new ContentValues();
		values.put(CreateDB.NAME, item.getName());
		values.put(CreateDB.path, item.getPath());
		values.put(CreateDB.current, item.getCurrentPage());
		values.put(CreateDB.max, item.getEndPage());
		values.put(CreateDB.TIMESTAMP, timeStamp);
		sDB.insert(CreateDB._TABLENAME, null, values);
	}

	public void insertNew(ComicsData item) {
		ContentValues values = new ContentValues();
		values.put(CreateDB.NAME, item.getName());
		values.put(CreateDB.path, item.getPath());
		values.put(CreateDB.current, item.getCurrentPage());
		values.put(CreateDB.max, item.getEndPage());
		// New entries get 0, lower than any time written by the timestamp-less update methods.
		values.put(CreateDB.TIMESTAMP, 0);
		sDB.insert(CreateDB._TABLENAME, null, values);
	}

	public void update(ComicsData item) {
		ContentValues values = new ContentValues();
		values.put(CreateDB.NAME, item.getName());
		values.put(CreateDB.current, item.getCurrentPage());
		values.put(CreateDB.TIMESTAMP, System.currentTimeMillis());
		// Matches on name, which SQLite compares case-insensitively as a column name; path and max
		// stay as stored, and if no row has that name nothing changes.
		sDB.update(CreateDB._TABLENAME, values, "NAME"+"=?", new String[]{item.getName()});
	}

	public void update(ComicsData item, long timeStamp) {
		ContentValues values = new ContentValues();
		values.put(CreateDB.NAME, item.getName());
		values.put(CreateDB.current, item.getCurrentPage());
		values.put(CreateDB.TIMESTAMP, timeStamp);
		sDB.update(CreateDB._TABLENAME, values, "NAME"+"=?", new String[]{item.getName()});
	}

	public void update(String name, int page) {
		ContentValues values = new ContentValues();
		values.put(CreateDB.NAME, name);
		values.put(CreateDB.current, page);
		values.put(CreateDB.TIMESTAMP, System.currentTimeMillis());
		sDB.update(CreateDB._TABLENAME, values, "NAME"+"=?", new String[]{name});
	}

	public void delete(ComicsData item) {
		sDB.delete(CreateDB._TABLENAME, "NAME"+"=?", new String[]{item.getName()});
	}

	/**
	 * Drops both tables without recreating them; they come back empty only when the next DbHelper
	 * construction runs onCreate.
	 */
	public void deleteAll() {
		sDB.execSQL("DROP TABLE IF EXISTS '" + CreateDB._BOOKMARK_TABLE_NAME + "'");
		sDB.execSQL("DROP TABLE IF EXISTS '" + CreateDB._TABLENAME + "'");
	}



	/**
	 * Sorted by name, so all pages of one comic come out together; the caller must close the
	 * cursor.
	 */
	public Cursor getAllBookmarks() {
		return sDB.rawQuery("SELECT  * FROM bookmark_list ORDER BY name ASC", null);
	}

	public void insert(BookmarkData bookmarkData) {
		ContentValues values = new ContentValues();
		// The key joins name and page, e.g. "a" with page 12 gives "a/12". Saving the same
		// page again replaces the old bookmark.
		values.put(CreateDB.KEY, bookmarkData.getName() + "/" + bookmarkData.getPage());
		values.put(CreateDB.NAME, bookmarkData.getName());
		values.put(CreateDB.path, bookmarkData.getPath());
		values.put(CreateDB.current, bookmarkData.getPage());
		values.put(CreateDB.DESCRIPTION, bookmarkData.getDescription());
		sDB.insert(CreateDB._BOOKMARK_TABLE_NAME, null, values);
	}

	public void delete(BookmarkData bookmarkData) {
		// Matches name and page, so rows stored under the older key form go too.
		sDB.delete(CreateDB._BOOKMARK_TABLE_NAME, "NAME=? AND current=?", new String[]{bookmarkData.getName(), String.valueOf(bookmarkData.getPage())});
	}
}
