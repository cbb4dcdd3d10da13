/*
 * Keeps the comic list and the bookmark list in memory as a single process-wide instance, with a
 * database copy kept through DbHelper. Public mutators change the lists on the calling thread,
 * keep mList sorted and notify a snapshot of the listeners. They then post a Message to
 * WorkerHandler, whose HandlerThread performs the database writes one at a time in send order.
 * Construction starts two AsyncTasks that read the stored rows, keep those whose file still exists
 * and hand each one back to the main thread through onProgressUpdate. A second list, mGoogleData,
 * is exported and imported as JSON with Gson and merged entry by entry so that the newer
 * timestamp's page wins.
 */
package net.jaldatia.pangview.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.databases.DbHelper;
import net.jaldatia.pangview.listener.ComicsDataChangedListener;

/**
 * Comics Data Model
 */

public class ComicsDataModel {
	/**
	 * Codes for the WorkerHandler switch; each constant must stay distinct, because the cases
	 * match on these values.
	 */
	private static final int MESSAGE_TYPE_DATA_MODEL_INIT = 0;
	private static final int MESSAGE_TYPE_DATA_MODEL_ADD_ITEMS = 1;
	private static final int MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS = 2;
	private static final int MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS_WITHOUT_DELETE = 3;
	private static final int MESSAGE_TYPE_DATA_MODEL_ADD_BOOKMARK_ITEM = 8;
	private static final int MESSAGE_TYPE_DATA_MODEL_DELETE_BOOKMARK_ITEM = 9;

	/**
	 * Both update codes end in dbHelper.update: UPDATE_ITEM goes through updateItemInDB, and
	 * UPDATE_ITEM_BY_NAME opens its own DbHelper inside the switch.
	 */
	private static final int MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM = 4;
	private static final int MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM_BY_NAME = 5;

	/**
	 * Created by the first getInstance call; WorkerHandler and the runnables below reach the model
	 * through it.
	 */
	private static volatile ComicsDataModel instance = null;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * initializes this class; addItemsToDB and loadBookmark post their work to that thread.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Set by the constructor; every database message goes to this single looper thread, so the
	 * writes run in the order they were sent.
	 */
	private static Handler mWorkerHandler;
	/**
	 * Set to DONE when comic loading finishes in onPostExecute; getNextItem polls this field.
	 */
	volatile InitialStatue mInitialState = InitialStatue.NONE;

	/**
	 * Sorted by ComicsData.compareTo after each insert or removal; the indices passed to getItem
	 * and updateItem(int, int) refer to this order.
	 */
	private List<ComicsData> mList = new ArrayList<ComicsData>();
	/**
	 * Matched with equals; on a match the copy with the larger timestamp supplies both the
	 * timestamp and the current page.
	 */
	private GoogleData mGoogleData = new GoogleData();
	private List<BookmarkData> mBookmarkList = new ArrayList<BookmarkData>();
	/**
	 * Holds plain file names, and addDownloadedItem does not check for duplicates, so one name can
	 * appear more than once.
	 */
	private List<String> mDownloadList = new ArrayList<String>();
	/**
	 * Each notification loops over a toArray copy, so a listener can add or remove listeners
	 * inside its callback without disturbing the loop.
	 */
	private List<ComicsDataChangedListener> mListeners = new ArrayList<ComicsDataChangedListener>();

	enum InitialStatue {
		NONE,
		PROGRESSING,
		DONE
	}
	public static class BraceLetList {
		List<Bracelet> list;
	}

	/**
	 * Gson maps each field to the JSON key named in its SerializedName, and every value is kept as
	 * a String.
	 */
	public static class Bracelet {
		@SerializedName("lat")
		String lat;
		@SerializedName("lon")
		String lon;
		@SerializedName("p_lat")
		String p_lat;
		@SerializedName("p_lon")
		String p_lon;
		@SerializedName("ts")
		String ts;
		@SerializedName("uid")
		String uid;
	}


	/**
	 * Wrapper that makes Gson read and write the entries under the key "list".
	 */
	public static class GoogleData {
		List<ComicsData> list = new ArrayList<ComicsData>();
	}

	/**
	 * Starts the worker thread before loading so that WorkerHandler exists before any mutator
	 * posts to it; that thread runs at one step below normal priority.
	 */
	private ComicsDataModel(boolean init) {
		Log.e("", "pangView ComicsDataModel");
		HandlerThread ht = new HandlerThread("DataModel");
		ht.setPriority(Thread.NORM_PRIORITY - 1);
		ht.start();
		mWorkerHandler = new WorkerHandler(ht.getLooper());

		loadDB(init);
	}

	/**
	 * Clears memory only: nothing is posted to the worker, so the database rows and mGoogleData
	 * stay as they are, and listeners registered earlier get no further callbacks.
	 */
	public void deleteAll() {
		mList.clear();
		mBookmarkList.clear();
		mDownloadList.clear();
		mListeners.clear();
	}

	public static ComicsDataModel getInstance() {
		return getInstance(true);
	}

	/**
	 * Only the first call creates the instance; later calls return it whatever init says.
	 */
	public static ComicsDataModel getInstance(boolean init) {
		if (instance == null) {
			instance = new ComicsDataModel(init);
		}

		return instance;
	}

	/**
	 * The contains check keeps each listener once, so it receives one callback per change.
	 */
	public void addListener(ComicsDataChangedListener listener) {
		if (mListeners.contains(listener) == false) {
			mListeners.add(listener);
		}
	}

	public void removeListener(ComicsDataChangedListener listener) {
		if (mListeners.contains(listener) == true) {
			mListeners.remove(listener);
		}
	}

	public List<String> getDownloadedList() {
		return mDownloadList;
	}

	public void addDownloadedItem(String fileName) {
		mDownloadList.add(fileName);
	}

	/**
	 * List.remove(Object) drops only the first equal name when the list holds duplicates.
	 */
	public void removeDownloadedItem(String fileName) {
		mDownloadList.remove(fileName);
	}

	public int getDownloadedItemCount() {
		return mDownloadList.size();
	}

	public boolean isDownloadedItem(String fileName) {
		return mDownloadList.contains(fileName);
	}

	/**
	 * Example: if the stored copy has timestamp 200 and page 5 and the incoming entry has 100 and
	 * page 2, only the discarded incoming object changes. With 300 and page 8 instead, the stored
	 * copy takes 300 and page 8, and so does each equal entry in mList. When Gson returns null,
	 * nothing changes.
	 */
	public void importData(String json) {
		Gson gson = new Gson();

		GoogleData googleData = gson.fromJson(json, GoogleData.class);

		if (googleData != null) {
			for (ComicsData data : googleData.list) {
				boolean hasData = false;
				for (ComicsData myData : mGoogleData.list) {
					if (myData.equals(data) == true) {
						hasData = true;
						if (myData.getTimeStamp() > data.getTimeStamp()) {
							data.setTimeStamp(myData.getTimeStamp());
							data.setCurrentPage(myData.getCurrentPage());
						} else {
							myData.setTimeStamp(data.getTimeStamp());
							myData.setCurrentPage(data.getCurrentPage());

							for (ComicsData myRealData : mList) {
								if (myRealData.equals(myData) == true) {
									myRealData.setCurrentPage(myData.getCurrentPage());
									myRealData.setTimeStamp(myData.getTimeStamp());
									// updateItem stamps the current time, so the mList entry and
									// the stored copy both end up newer than the imported
									// timestamp, and a database update is queued.
									updateItem(myRealData);
								}
							}
						}
					}
				}
				// An unknown entry joins mGoogleData only; it does not appear in mList until a
				// matching file is added.
				if (hasData == false) {
					mGoogleData.list.add(data);
				}
			}
		}
	}

	/**
	 * Serializes every entry in mGoogleData, including entries that mList does not hold.
	 */
	public String exportData() {
		if (mGoogleData == null) {
			return null;
		}

		Gson gson = new Gson();
		return gson.toJson(mGoogleData);
	}

	/**
	 * Removes entries whose file is gone from memory only, with no database message; loadComics
	 * deletes those rows on the next load. Listeners are called only when something was removed.
	 */
	public void update() {
		if (mList.size() == 0) {
			return;
		}

		// Missing entries are collected first, because removing from mList inside the for-each
		// loop would throw ConcurrentModificationException.
		List<ComicsData> deleteList = new ArrayList<ComicsData>();
		for (ComicsData data : mList) {
			File file = new File(data.path);
			if (!file.exists()) {
				deleteList.add(data);
			}
		}

		if (deleteList.size() > 0) {
			mList.removeAll(deleteList);
			if (mListeners.size() > 0) {
				ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

				for (ComicsDataChangedListener listener : cd) {
					listener.onChanged();
				}
			}
		}
	}

	/**
	 * Collects the entries whose delete flag is set, for example by setDeleteFlag, and does
	 * nothing when there are none.
	 */
	public void deleteSelectedItem(boolean deleteFile) {
		List<ComicsData> removeList = new ArrayList<ComicsData>();
		for (ComicsData data : mList) {
			if (data.delete == true) {
				removeList.add(data);
			}
		}
		if (removeList.size() > 0) {
			deleteItems(removeList, deleteFile);
		}
	}

	/**
	 * Each target removes at most its first equal entry. Listeners are notified, and the whole
	 * removeList is posted, even when some targets were not found. The worker reads this same list
	 * object later, so the caller must not change it afterwards.
	 */
	public void deleteItems(List<ComicsData> removeList, boolean deleteFile) {
		for (int i = 0; i < removeList.size(); i++) {
			ComicsData targetData = removeList.get(i);

			for (int j = 0; j < mList.size(); j++) {
				ComicsData comicsData = mList.get(j);
				if (comicsData.equals(targetData) == true) {
					mList.remove(j);
					break;
				}
			}
		}

		sort();
		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}

		//delete db
		if (deleteFile == true) {
			// With deleteFile set, the worker also deletes each entry's file from storage after
			// deleting its row.
			Message msg = new Message();
			msg.what = MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS;
			msg.obj = removeList;
			mWorkerHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS_WITHOUT_DELETE;
			msg.obj = removeList;
			mWorkerHandler.sendMessage(msg);
		}
	}

	/**
	 * Listeners are called only when an equal entry was found, but the database delete is posted
	 * in every case.
	 */
	public void deleteItem(ComicsData targetData) {
		int index = -1;

		for (int i = 0; i < mList.size(); i++) {
			ComicsData data = mList.get(i);
			if (data.equals(targetData) == true) {
				mList.remove(i);
				index = i;
				break;
			}
		}

		List<ComicsData> removeList = new ArrayList<>();
		removeList.add(targetData);
		sort();
		boolean deleteFile = false;

		String path = targetData.getPath();

		// only files inside the app cache are removed from storage
		if (path.startsWith(PangView.getInstance().getCacheDir().getAbsolutePath())  == true) {
			deleteFile = true;
		}

		// index stays -1 when no equal entry was found, which skips the notification.
		if (mListeners.size() > 0 && index != -1) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}

		//delete db
		if (deleteFile == true) {
			Message msg = new Message();
			msg.what = MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS;
			msg.obj = removeList;
			mWorkerHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS_WITHOUT_DELETE;
			msg.obj = removeList;
			mWorkerHandler.sendMessage(msg);
		}
	}

	/**
	 * clearDeleteFlag and setDeleteFlag together with deleteSelectedItem give select-none,
	 * select-all and delete-selected; only the flags change and nothing reaches the database.
	 */
	public void clearDeleteFlag() {
		for (ComicsData data : mList) {
			data.delete = false;
		}

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}
	}

	public void setDeleteFlag() {
		for (ComicsData data : mList) {
			data.delete = true;
		}

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}
	}

	/**
	 * The comparator only delegates to ComicsData.compareTo, so the order is whatever that method
	 * defines.
	 */
	private void sort() {
		Collections.sort(mList, new Comparator<ComicsData>() {
			@Override
			public int compare(ComicsData lhs, ComicsData rhs) {
				return lhs.compareTo(rhs);
			}
		});
	}

	/**
	 * The name is the text after the last '/', so "/sdcard/x/a.cbz" gives "a.cbz", and a path with
	 * no '/' gives the whole path (lastIndexOf returns -1, plus 1 is 0). An entry already equal to
	 * one in mList is not inserted; listeners are still called, and the worker receives an empty
	 * list.
	 */
	public void addItem(String path, int endPage) {
		List<ComicsData> list = new ArrayList<ComicsData>();

		String name = path.substring(path.lastIndexOf("/") + 1, path.length());

		ComicsData data = new ComicsData();
		data.setName(name);
		data.setPath(path);
		data.setEndPage(endPage);
		data.setCurrentPage(0);

		if (!mList.contains(data)) {
			list.add(data);
			mList.add(data);
			sort();
		}


		int listIndex= mList.indexOf(data);

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}

		//add db
		Message msg = new Message();
		msg.what = MESSAGE_TYPE_DATA_MODEL_ADD_ITEMS;
		msg.obj = list;
		mWorkerHandler.sendMessage(msg);
	}
	/**
	 * A path equal to an earlier entry, including one earlier in pathList, is skipped. If
	 * endPageList is shorter than pathList, the missing end pages are skipped and keep
	 * ComicsData's default. Sorting runs once after the loop rather than after each insert.
	 */
	public void addItems(List<String> pathList, List<Integer> endPageList) {
	    List<ComicsData> list = new ArrayList<ComicsData>();
		for (int i = 0; i < pathList.size(); i++) {
			String name = pathList.get(i).substring(pathList.get(i).lastIndexOf("/") + 1, pathList.get(i).length());

			ComicsData data = new ComicsData();
			data.setName(name);
			try {
				data.setPath(pathList.get(i));
			}
			catch (IndexOutOfBoundsException e) {
			}

			try {
				data.setEndPage(endPageList.get(i));
			}
			catch (IndexOutOfBoundsException e) {
			}

			data.setCurrentPage(0);

			if (!mList.contains(data)) {
				list.add(data);
				mList.add(data);
			}
		}
		sort();

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}

		//add db
		Message msg = new Message();
		msg.what = MESSAGE_TYPE_DATA_MODEL_ADD_ITEMS;
		msg.obj = list;
		mWorkerHandler.sendMessage(msg);
	}

	/**
	 * Used by the loading path: it merges into mGoogleData, then appends to mList without a
	 * duplicate check, sorts and notifies. It posts no database message.
	 */
	private void add(ComicsData data) {
		if (mGoogleData != null) {
			boolean hasData = false;
			for (ComicsData myData : mGoogleData.list) {
				if (myData.equals(data) == true) {
					hasData = true;
					if (myData.getTimeStamp() > data.getTimeStamp()) {
						data.setTimeStamp(myData.getTimeStamp());
						data.setCurrentPage(myData.getCurrentPage());
					} else {
						myData.setTimeStamp(data.getTimeStamp());
						myData.setCurrentPage(data.getCurrentPage());
					}
				}
			}
			if (hasData == false) {
				mGoogleData.list.add(data);
			}
		}

		mList.add(data);
		sort();
		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}
	}

	/**
	 * An index outside 0..size-1 returns null instead of throwing.
	 */
	public ComicsData getItem(int index) {
		ComicsData data = null;

		if (index >= 0 && index < mList.size()) {
			data = mList.get(index);
		}

		return data;
	}

	/**
	 * Linear search for an exact path match that returns the first entry found, or null.
	 */
	public ComicsData getItem(String path) {
		ComicsData retData = null;
		if (mList == null || mList.size() == 0) {
			return retData;
		}

		for (int i = 0; i < mList.size(); i++) {
			ComicsData data = mList.get(i);
			if (data.getPath().equals(path)) {
				retData = data;
				break;
			}
		}

		return retData;
	}

	/**
	 * Returns -1 when no entry matches; the index holds only until the next insert reorders mList.
	 */
	public int getItemIndex(String path) {
		int ret = -1;

		if (mList == null || mList.size() == 0) {
			return ret;
		}

		for (int i = 0; i < mList.size(); i++) {
			ComicsData data = mList.get(i);
			if (data.getPath().equals(path)) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	/**
	 * Stamping the current time first means the caller's page normally wins the merge. Example: a
	 * stored copy with timestamp now+1000 and page 9 replaces the caller's page 3 with 9. The
	 * worker updates the row even when the entry is not in mList.
	 */
	public void updateItem(ComicsData data) {
		data.setTimeStamp(System.currentTimeMillis());

		if (mGoogleData != null) {
			boolean hasData = false;
			for (ComicsData myData : mGoogleData.list) {
				if (myData.equals(data) == true) {
					hasData = true;
					if (myData.getTimeStamp() > data.getTimeStamp()) {
						data.setTimeStamp(myData.getTimeStamp());
						data.setCurrentPage(myData.getCurrentPage());
					} else {
						myData.setTimeStamp(data.getTimeStamp());
						myData.setCurrentPage(data.getCurrentPage());
					}
				}
			}
			if (hasData == false) {
				mGoogleData.list.add(data);
			}
		}

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}

		Message msg = new Message();
		msg.what = MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM;
		msg.obj = data;
		mWorkerHandler.sendMessage(msg);
	}

	/**
	 * Changes only the page: the timestamp and mGoogleData stay as they are. Any exception,
	 * including one thrown by a listener, is swallowed, so the listeners after it are not called.
	 */
	public void updateItem(String path, int currentPage) {
		try {
			ComicsData updateData = null;
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				ComicsData data = mList.get(i);
				if (data.getPath().equals(path)) {
					updateData = data;
					break;
				}
			}

			if (updateData == null) {
				return;
			}
			updateData.setCurrentPage(currentPage);

			//update DB
			Message msg = new Message();
			msg.what = MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM_BY_NAME;
			msg.obj = updateData;
			mWorkerHandler.sendMessage(msg);

			if (mListeners.size() > 0) {
				ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

				for (ComicsDataChangedListener listener : cd) {
					listener.onChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Order matters: the mGoogleData merge runs first, and the new page is set afterwards, so the
	 * new page always wins; a separate stored copy takes it together with the new timestamp. The
	 * worker writes the object later, so it sees both. An out-of-range index and any other
	 * exception are swallowed.
	 */
	public void updateItem(int index, int currentPage) {
		try {
			ComicsData updateData = mList.get(index);
			updateData.setTimeStamp(System.currentTimeMillis());

			if (mGoogleData != null) {
				boolean hasData = false;
				for (ComicsData myData : mGoogleData.list) {
					if (myData.equals(updateData) == true) {
						hasData = true;
						// Example: a stored copy at 5000 with page 7 and a current time of 4000
						// give updateData the timestamp 5000 and page 7. The line after the merge
						// then sets currentPage while keeping 5000, and the stored copy stays at
						// page 7.
						if (myData.getTimeStamp() > updateData.getTimeStamp()) {
							updateData.setTimeStamp(myData.getTimeStamp());
							updateData.setCurrentPage(myData.getCurrentPage());
						} else {
							myData.setTimeStamp(updateData.getTimeStamp());
							myData.setCurrentPage(currentPage);
						}
					}
				}
				if (hasData == false) {
					mGoogleData.list.add(updateData);
				}
			}

			updateData.setCurrentPage(currentPage);

			if (mListeners.size() > 0) {
				ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

				for (ComicsDataChangedListener listener : cd) {
					listener.onChanged();
				}
			}

			//update DB
			Message msg = new Message();
			msg.what = MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM;
			msg.obj = updateData;
			mWorkerHandler.sendMessage(msg);
		} catch (Exception e) {
		}
	}

	/**
	 * Blocks the caller in 500 ms steps until loading is done. DONE is set in onPostExecute on the
	 * main thread, so a call on that thread would never return. An interrupt ends the wait and
	 * searches whatever has loaded so far. With [a, b, c], b returns c, while c or an unknown path
	 * returns null.
	 */
	@WorkerThread
	public ComicsData getNextItem(String currentPath){
		while (mInitialState != InitialStatue.DONE) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		int totSize = mList.size();
		ComicsData retData = null;
		for(int i = 0; i < totSize; i++){
			ComicsData comicsData = mList.get(i);
			if(comicsData.path.equals(currentPath)){
				if(i < totSize-1)
					retData = mList.get(i + 1);
				break;
			}
		}
		return retData;
	}
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * Compares the argument with each entry's name field, not its path, so it matches the part
	 * after the last '/'.
	 */
	public boolean isComicItem(final String path){
		for(ComicsData data:mList){
			if(data.name.equals(path)){
				return true;
			}
		}
       return false;
	}

	public BookmarkData getBookmarkItem(int index) {
		BookmarkData data = null;

		if (index >= 0 && index < mBookmarkList.size()) {
			data = mBookmarkList.get(index);
		}

		return data;
	}

	public int getBookmarkItemCount() {
		return mBookmarkList.size();
	}

	/**
	 * Compares the argument with each bookmark's name, not its path.
	 */
	public boolean isBookmark(final String path){
		for(BookmarkData data:mBookmarkList){
			if(data.getName().equals(path)){
				return true;
			}
		}
		return false;
	}

	/**
	 * The insert message is posted even when the list already holds the entry; loadBookmark also
	 * passes each loaded row through here.
	 */
	public void addBookmark(BookmarkData data) {
		if (!mBookmarkList.contains(data)) {
			mBookmarkList.add(data);
		}

		Message msg = new Message();
		msg.what = MESSAGE_TYPE_DATA_MODEL_ADD_BOOKMARK_ITEM;
		msg.obj = data;
		mWorkerHandler.sendMessage(msg);

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}
	}

	/**
	 * The database delete is posted whether or not the list held the entry.
	 */
	public void deleteBookmark(BookmarkData data) {
		if (mBookmarkList.contains(data)) {
			mBookmarkList.remove(data);
		}

		Message msg = new Message();
		msg.what = MESSAGE_TYPE_DATA_MODEL_DELETE_BOOKMARK_ITEM;
		msg.obj = data;
		mWorkerHandler.sendMessage(msg);

		if (mListeners.size() > 0) {
			ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

			for (ComicsDataChangedListener listener : cd) {
				listener.onChanged();
			}
		}
	}

	/**
	 * Runs on the worker thread. Each row is deleted before its file, and a failed file delete is
	 * only printed and does not stop the loop.
	 */
	private void deleteItemsInDB(List<ComicsData> removeList, boolean deleteFile) {
		final DbHelper dbHelper = new DbHelper(PangView.getInstance());
		dbHelper.open();
		for (int i = 0; i < removeList.size(); i++) {
			ComicsData data = removeList.get(i);
			dbHelper.delete(data);
			if (deleteFile == true) {
				File file = new File(data.path).getAbsoluteFile();
				if (file.exists() == true) {
					if (file.delete()) {
						System.out.println("ok");
					} else {
						System.out.println("nok");
					}
				}
			}
		}
		dbHelper.close();
	}

	/**
	 * Opens and closes a new DbHelper for every single update.
	 */
	private void updateItemInDB(ComicsData data) {
		final DbHelper dbHelper = new DbHelper(PangView.getInstance());
		dbHelper.open();
		dbHelper.update(data);
		dbHelper.close();
	}

	/**
	 * Runs on the worker thread. After inserting each row it posts the same newer-timestamp-wins
	 * merge into mGoogleData to the main thread, which reads and changes the same data.
	 */
	private void addItemsToDB(List<ComicsData> addList) {
		final DbHelper dbHelper = new DbHelper(PangView.getInstance());
		dbHelper.open();

		final int size = addList.size();
		for (int i = 0; i < size; i++) {
			final ComicsData data = addList.get(i);
			dbHelper.insertNew(data);
			// Each Runnable keeps its own final reference to one entry, so the loop can continue
			// and close the database before the posted merges run.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mGoogleData != null) {
						boolean hasData = false;
						for (ComicsData myData : mGoogleData.list) {
							if (myData.equals(data) == true) {
								hasData = true;
								if (myData.getTimeStamp() > data.getTimeStamp()) {
									data.setTimeStamp(myData.getTimeStamp());
									data.setCurrentPage(myData.getCurrentPage());
								} else {
									myData.setTimeStamp(data.getTimeStamp());
									myData.setCurrentPage(data.getCurrentPage());
								}
							}
						}
						if (hasData == false) {
							mGoogleData.list.add(data);
						}
					}
				}
			});
		}

		dbHelper.close();
	}

	/**
	 * Reads all rows on a pool thread. Rows whose file exists reach add() one at a time on the
	 * main thread; the others are deleted from the database after the cursor loop.
	 */
	private void loadComics() {
		new AsyncTask<Void, ComicsData, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				final DbHelper dbHelper = new DbHelper(PangView.getInstance());
				dbHelper.open();
				Cursor cursor = dbHelper.getAllColumns();

				List<ComicsData> dbOnlyList = new ArrayList<ComicsData>();
				while (cursor.moveToNext()) {
					ComicsData data = new ComicsData();
					data.name = cursor.getString(cursor.getColumnIndex("name"));
					data.path = cursor.getString(cursor.getColumnIndex("path"));
					data.endPage = cursor.getInt(cursor.getColumnIndex("max"));
					data.currentPage = cursor.getInt(cursor.getColumnIndex("current"));

					try {
						data.timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					} catch (Exception e) {
						// If the timestamp column can't be read, the fixed value 3 is used
						// instead. Any current-time timestamp is larger, so the other copy wins
						// every later merge.
						data.timeStamp = 3;
					}

					File file = new File(data.path);

					if (file.exists()) {
						// publishProgress hands the row to onProgressUpdate on the main thread, so
						// mList changes only there.
						publishProgress(data);
					} else {
						dbOnlyList.add(data);
					}
				}

				// drop entries whose file no longer exists
				for (ComicsData data : dbOnlyList) {
					dbHelper.delete(data);
				}


				cursor.close();
				dbHelper.close();

				return null;
			}

			@Override
			protected void onProgressUpdate(ComicsData... values) {
				super.onProgressUpdate(values);
				add(values[0]);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// DONE is set before onInitialized, so listeners and any waiting getNextItem see
				// that loading has finished.
				mInitialState = InitialStatue.DONE;
				if (mListeners.size() > 0) {
					ComicsDataChangedListener[] cd = mListeners.toArray(new ComicsDataChangedListener[0]);

					for (ComicsDataChangedListener listener : cd) {
						listener.onInitialized();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Joins the lines without their line breaks. On an IOException it logs the error and returns
	 * the text read up to that point.
	 */
	private String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Works like loadComics, except that a bookmark whose file is missing goes through
	 * deleteBookmark, which also posts a database delete. This task has no onPostExecute and does
	 * not touch mInitialState.
	 */
	private void loadBookmark() {
		new AsyncTask<Void, BookmarkData, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				final DbHelper dbHelper = new DbHelper(PangView.getInstance());
				dbHelper.open();
				Cursor cursor = dbHelper.getAllBookmarks();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final BookmarkData data = new BookmarkData();

						data.setName(cursor.getString(cursor.getColumnIndex("name")));
						data.setPath(cursor.getString(cursor.getColumnIndex("path")));
						data.setPage(cursor.getInt(cursor.getColumnIndex("current")));
						data.setDescription(cursor.getString(cursor.getColumnIndex("description")));

						File file = new File(data.mPath);

						if (file.exists()) {
							publishProgress(data);
						} else {
							// The list and the listeners belong to the main thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										deleteBookmark(data);
									} catch (Exception e) {
									}
								}
							});
						}
					}
				}

				cursor.close();
				dbHelper.close();
				return null;
			}

			@Override
			protected void onProgressUpdate(BookmarkData... values) {
				super.onProgressUpdate(values);
				addBookmark(values[0]);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Both tasks run on the thread pool independently, so the order in which comics and bookmarks
	 * reach their lists is not fixed.
	 */
	private void loadDB(boolean init) {
		loadComics();
		loadBookmark();
	}

	/**
	 * Builds an entry from its fields and passes it to add(). With the default timestamp 0, any
	 * stored copy with a later timestamp wins add's merge.
	 */
	private static class addRunnable implements Runnable {
		String mName = null;
		String mPath = null;
		int mEndPage = -1;
		int mCurrentPage = -1;
		long mTimeStamp = 0;

		@Override
		public void run() {
			ComicsData data = new ComicsData();
			data.setName(mName);
			data.setPath(mPath);
			data.setEndPage(mEndPage);
			data.setCurrentPage(mCurrentPage);
			data.setTimeStamp(mTimeStamp);

			ComicsDataModel.getInstance().add(data);
		}
	}

	/**
	 * Appends without a duplicate check, listener call or database message.
	 */
	private void _addBookmark(BookmarkData data) {
		mBookmarkList.add(data);
	}

	/**
	 * Goes through _addBookmark, so it produces no database write and no listener callback.
	 */
	private static class addBookmarkRunnable implements Runnable {
		String mName = null;
		String mPath = null;
		int mPage = 0;
		String mDescription = null;

		@Override
		public void run() {
			BookmarkData data = new BookmarkData();
			data.setName(mName);
			data.setPath(mPath);
			data.setPage(mPage);
			data.setDescription(mDescription);

			ComicsDataModel.getInstance()._addBookmark(data);
		}
	}

	/**
	 * Runs on the HandlerThread and resolves the model through getInstance for every message. Each
	 * cast assumes the sender put the matching type in msg.obj.
	 */
	private static class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			final int type = msg.what;
			switch (type) {
				case MESSAGE_TYPE_DATA_MODEL_INIT:
					ComicsDataModel.getInstance().loadDB(false);
					break;
				case MESSAGE_TYPE_DATA_MODEL_ADD_ITEMS:
					List<ComicsData> addList = (List<ComicsData>) msg.obj;
                    ComicsDataModel.getInstance().addItemsToDB(addList);
					break;
				case MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS:
					List<ComicsData> removeList = (List<ComicsData>) msg.obj;
					ComicsDataModel.getInstance().deleteItemsInDB(removeList, true);
					break;
				case MESSAGE_TYPE_DATA_MODEL_DELETE_ITEMS_WITHOUT_DELETE:
					removeList = (List<ComicsData>) msg.obj;
					ComicsDataModel.getInstance().deleteItemsInDB(removeList, false);
					break;
				case MESSAGE_TYPE_DATA_MODEL_ADD_BOOKMARK_ITEM: {
					BookmarkData data = (BookmarkData) msg.obj;
					final DbHelper dbHelper = new DbHelper(PangView.getInstance());
					dbHelper.open();
					dbHelper.insert(data);
					dbHelper.close();
				}
				break;
				case MESSAGE_TYPE_DATA_MODEL_DELETE_BOOKMARK_ITEM: {
					BookmarkData data = (BookmarkData) msg.obj;
					final DbHelper dbHelper = new DbHelper(PangView.getInstance());
					dbHelper.open();
					dbHelper.delete(data);
					dbHelper.close();
				}
				break;
				case MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM: {
					ComicsData updateData = (ComicsData) msg.obj;
					ComicsDataModel.getInstance().updateItemInDB(updateData);
				}
				break;
				case MESSAGE_TYPE_DATA_MODEL_UPDATE_ITEM_BY_NAME: {
					ComicsData updateData = (ComicsData) msg.obj;

					final DbHelper dbHelper = new DbHelper(PangView.getInstance());
					dbHelper.open();
					dbHelper.update(updateData);
					dbHelper.close();
				}
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
}
