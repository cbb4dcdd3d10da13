/*
 * Robolectric tests of the comic library held by the ComicsDataModel singleton. They cover adding
 * archives from the file browser, the card, list, delete and bookmark views, swipe-to-delete,
 * storage through DbHelper and JSON import and export. Most tests put comics or bookmarks straight
 * into the model before start() launches ClosetActivity. They reach views through top(), the
 * fragment in R.id.fragmentContainer, and card(), which waits for a RecyclerView holder. Database
 * writes are awaited with waitUntil on rowsInDb or bookmarksInDb rather than checked at once.
 */
package net.jaldatia.pangview;

import static net.jaldatia.pangview.TestSupport.idle;
import static net.jaldatia.pangview.TestSupport.idleFor;
import static net.jaldatia.pangview.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.jaldatia.pangview.activity.ClosetActivity;
import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.databases.DbHelper;
import net.jaldatia.pangview.fragment.FileFragment;
import net.jaldatia.pangview.listener.ComicsDataChangedListener;
import net.jaldatia.pangview.model.BookmarkData;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.widget.GridImageView;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Kept so a test can recreate the same activity and see it rebuilt from stored preferences.
     */
    private ActivityController<Activity> mController;
    private ClosetActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
    }

    private ComicsDataModel model() {
        return ComicsDataModel.getInstance();
    }

    /**
     * The launcher activity is cast to ClosetActivity, which LaunchTest checks it is once the
     * permission is granted; idle runs before any test looks at its views.
     */
    private void start() throws Exception {
        mController = TestSupport.launch();
        mActivity = (ClosetActivity) mController.get();
        idle();
    }

    private Fragment top() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Fires the navigation item as if it were tapped, then idles so the mode switch has run before
     * the caller reads top().
     */
    private void drawer(int item) {
        ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Waits because findViewHolderForAdapterPosition returns null until that position has been
     * laid out; the result is the holder's itemView, the whole row.
     */
    private View card(int position) throws Exception {
        final RecyclerView list = top().getView().findViewById(R.id.recyclerView);
        final int p = position;
        waitUntil(() -> list.findViewHolderForAdapterPosition(p) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Drags a card sideways by most of the screen and lets the slide finish. */
    private void swipe(View card) {
        // Five x positions from 10 to 300 at y 20, 50 ms apart, then UP at 300 ms: a 290 px drag
        // to the right.
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, 40, 120, 220, 300};
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 20, 0));
        for (int i = 1; i < xs.length; i++) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, xs[i], 20, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, xs[xs.length - 1], 20, 0));
        idleFor(1000);
    }


    /**
     * Page counts are i + 3, so the first file gets 3 pages and the second 4, whatever the
     * archives hold. This gives the "1 / 3" and "4 / 4" seen in the card test.
     * TestSupport.modelReady is called before the items go in.
     */
    private void addComics(File... files) throws Exception {
        Integer[] pages = new Integer[files.length];
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
            pages[i] = i + 3;
        }
        TestSupport.modelReady();
        model().addItems(Arrays.asList(paths), Arrays.asList(pages));
    }

    /**
     * A new DbHelper per call, so the count comes from the database and not from the model.
     */
    private int rowsInDb() {
        return new DbHelper(RuntimeEnvironment.getApplication()).getAllColumns().getCount();
    }

    @Test
    public void fileListAddsCheckedArchivesWithTheirOwnPageCounts() throws Exception {
        // The folder mixes two real archives (3 and 5 entries) with a text file, an empty zip, an
        // archive with no extension, a cbr that is not a rar archive and a subfolder.
        File vol9 = TestSupport.zip("comics/vol9.zip", "1.jpg", "2.jpg", "3.jpg");
        File vol10 = TestSupport.zip("comics/vol10.zip", "1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg");
        TestSupport.storage("comics/notes.txt").createNewFile();
        TestSupport.storage("comics/empty.zip").createNewFile();
        TestSupport.zip("comics/nodotzip", "1.jpg");
        try (java.io.FileWriter broken = new java.io.FileWriter(TestSupport.storage("comics/broken.cbr"))) {
            broken.write("not a rar archive");
        }
        TestSupport.storage("comics/sub/x").mkdirs();
        start();

        mActivity.findViewById(R.id.fab).performClick();
        idle();
        FileFragment files = (FileFragment) top();
        ListView list = files.getView().findViewById(R.id.list);
        TestSupport.row(list, R.id.TextView01, "comics").performClick();
        // The listing starts with the ".." row, then the folder "sub", then the files, with
        // broken.cbr first.
        assertEquals("..", text(list.getAdapter().getView(0, null, list), R.id.TextView01));
        assertEquals("sub", text(list.getAdapter().getView(1, null, list), R.id.TextView01));
        assertEquals("broken.cbr", text(list.getAdapter().getView(2, null, list), R.id.TextView01));

        // A tapped archive row shows the check drawable; the two drawables are compared by the
        // resource they were created from.
        TestSupport.row(list, R.id.TextView01, "vol9.zip").performClick();
        assertEquals(shadowOf(mActivity.getResources().getDrawable(R.drawable.check)).getCreatedFromResId(),
                shadowOf(((ImageView) TestSupport.row(list, R.id.TextView01, "vol9.zip").findViewById(R.id.fd_Icon1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, TestSupport.row(list, R.id.TextView01, "notes.txt").findViewById(R.id.directView).getVisibility());
        // After select-all and add, only vol9.zip and vol10.zip reach the model. Their end pages,
        // 3 and 5, are their entry counts, unlike addComics, which sets counts by hand.
        files.getView().findViewById(R.id.selectAll).performClick();
        files.getView().findViewById(R.id.add).performClick();
        waitUntil(() -> model().getItemCount() == 2);

        assertEquals("vol9.zip", model().getItem(0).getName());
        assertEquals(3, model().getItem(vol9.getAbsolutePath()).getEndPage());
        assertEquals(5, model().getItem(vol10.getAbsolutePath()).getEndPage());
        waitUntil(() -> rowsInDb() == 2);

        // The ".." row moves the browser up one level, and the path view then shows the storage
        // root that holds "comics".
        TestSupport.row(list, R.id.TextView01, "..").performClick();
        assertEquals(vol9.getParentFile().getParent(), ((TextView) files.getView().findViewById(R.id.path)).getText().toString());
    }

    @Test
    public void cardModeShowsEveryComicAndOpensTheViewerAtTheSavedPage() throws Exception {
        File a = TestSupport.zip("a1.zip", "p1.jpg");
        File b = TestSupport.zip("a2.zip", "p1.jpg");
        addComics(a, b);
        // b's saved page becomes 3 out of its 4 pages (numbered from 0), which the card shows as
        // "4 / 4" with the completed label. a stays at page 0, shown as "1 / 3" with an empty
        // progress text.
        model().updateItem(b.getAbsolutePath(), 3);
        start();

        View header = mActivity.findViewById(R.id.header);
        // With no "current" comic stored, the header is collapsed to height 0.
        assertEquals(0, header.getLayoutParams().height);
        View first = card(0);
        assertEquals("a1", text(first, R.id.text));
        assertEquals("1 / 3", text(first, R.id.page));
        assertEquals("", text(first, R.id.progress));
        View second = card(1);
        assertEquals("4 / 4", text(second, R.id.page));
        assertEquals(mActivity.getString(R.string.completed), text(second, R.id.progress));
        final ImageView cover = first.findViewById(R.id.image);
        waitUntil(() -> cover.getDrawable().getIntrinsicWidth() > 0);

        // Tapping a card starts ViewActivity with the archive path in FILE_NAME.
        first.findViewById(R.id.container).performClick();
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(a.getAbsolutePath(), viewer.getStringExtra("FILE_NAME"));

        // Storing b's path as "current" and recreating the activity makes the header show b, and
        // its tap passes the saved page 3 as PAGE_INDEX.
        mActivity.getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putString("current", b.getAbsolutePath()).apply();
        mActivity = (ClosetActivity) mController.recreate().get();
        idle();
        header = mActivity.findViewById(R.id.header);
        assertTrue(header.getLayoutParams().height > 0);
        assertEquals("a2", text(header, R.id.text));
        header.findViewById(R.id.container).performClick();
        viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(3, viewer.getIntExtra("PAGE_INDEX", -1));
    }

    @Test
    public void aCardReboundToAnotherComicShowsOnlyTheNewCover() throws Exception {
        File slow = TestSupport.zip("h1.zip", "p1.jpg", "p2.jpg", "p3.jpg");
        File fast = TestSupport.zip("h2.zip", "p5.jpg");
        start();
        // One view gets two loads in a row, a slow one (page 2 of a 3-page archive) and then a
        // fast one. After another second the width is still 65, the value the test expects from
        // h2's page, so the earlier, slower load must not replace the later cover.
        GridImageView image = new GridImageView(mActivity, null);
        image.loadBitmap(slow.getAbsolutePath(), 2);
        image.loadBitmap(fast.getAbsolutePath(), 0);
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() > 0);
        TestSupport.idleFor(1000);
        assertEquals(65, image.getDrawable().getIntrinsicWidth());

        // Loading a path with no file leaves a drawable with no intrinsic width (-1) instead of
        // the previous cover.
        image.loadBitmap(TestSupport.storage("missing.zip").getAbsolutePath(), 0);
        TestSupport.idleFor(1000);
        assertEquals(-1, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void listModeShowsTheSameComics() throws Exception {
        File a = TestSupport.zip("b.zip", "p1.jpg");
        addComics(a);
        // Saved page 2 of 3 shows as "3 / 3" with the literal progress text, and a tap passes
        // PAGE_INDEX 2.
        model().updateItem(a.getAbsolutePath(), 2);
        start();
        drawer(R.id.listViewMode);

        View first = card(0);
        assertEquals("b", text(first, R.id.text));
        assertEquals("3 / 3", text(first, R.id.page));
        assertEquals("다 읽음", text(first, R.id.progress));
        first.findViewById(R.id.container).performClick();
        assertEquals(2, shadowOf(mActivity).getNextStartedActivity().getIntExtra("PAGE_INDEX", -1));
    }

    @Test
    public void aComicWithoutAnExtensionShowsItsWholeNameInEveryMode() throws Exception {
        // The archive name has no dot. The header and the card, list and delete views must each
        // show it whole, with nothing cut off as an extension.
        File plain = TestSupport.zip("plain", "p1.jpg");
        addComics(plain);
        RuntimeEnvironment.getApplication().getSharedPreferences("pangview", Context.MODE_PRIVATE)
                .edit().putString("current", plain.getAbsolutePath()).apply();
        start();
        assertEquals("plain", text(mActivity.findViewById(R.id.header), R.id.text));
        assertEquals("plain", text(card(0), R.id.text));
        drawer(R.id.listViewMode);
        assertEquals("plain", text(top().getView().findViewById(R.id.header), R.id.text));
        assertEquals("plain", text(card(0), R.id.text));
        drawer(R.id.deleteMode);
        assertEquals("plain", text(card(0), R.id.text));
    }

    @Test
    public void deleteModeRemovesCheckedEntriesWithOrWithoutTheirFiles() throws Exception {
        File a = TestSupport.zip("c1.zip", "p1.jpg");
        File b = TestSupport.zip("c2.zip", "p1.jpg");
        File c = TestSupport.zip("c3.zip", "p1.jpg");
        addComics(a, b, c);
        start();
        drawer(R.id.deleteMode);
        assertEquals(mActivity.getString(R.string.delete_mode), ((android.support.v7.widget.Toolbar) mActivity.findViewById(R.id.toolbar)).getTitle());

        // In delete mode, tapping a card's container checks it. The positive button removes the
        // entry and its file, so the wait is for c1.zip to vanish.
        card(0).findViewById(R.id.container).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !a.exists());
        assertEquals(2, model().getItemCount());

        // c2 is now at position 0. The negative button drops only the library entry and its
        // database row and keeps the file on disk.
        card(0).findViewById(R.id.check).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, model().getItemCount());
        assertEquals("c3.zip", model().getItem(0).getName());
        waitUntil(() -> rowsInDb() == 1);
        assertTrue(b.exists());

        // The neutral button after select-all leaves the remaining entry in place.
        top().getView().findViewById(R.id.select_all).performClick();
        confirm(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, model().getItemCount());
    }

    /**
     * Idles after the confirm click so the dialog is showing before TestSupport presses one of its
     * buttons.
     */
    private void confirm(int button) {
        top().getView().findViewById(R.id.confirm).performClick();
        idle();
        TestSupport.clickDialogButton(button);
    }

    @Test
    public void swipingACardUncoversDeleteForThatComicOnly() throws Exception {
        File a = TestSupport.zip("d1.zip", "p1.jpg");
        File b = TestSupport.zip("d2.zip", "p1.jpg");
        addComics(a, b);
        start();

        View item = card(1);
        View container = item.findViewById(R.id.container);
        // After the swipe the container is fully faded (alpha 0) and moved sideways, which
        // uncovers the row's delete button. That button removes only d2 from the library and keeps
        // d2.zip on disk.
        swipe(container);
        assertEquals(0f, container.getAlpha(), 0.01f);
        assertTrue(Math.abs(container.getTranslationX()) > 0);
        item.findViewById(R.id.delete).performClick();
        assertEquals(1, model().getItemCount());
        assertEquals("d1.zip", model().getItem(0).getName());
        assertTrue(b.exists());
    }

    @Test
    public void bookmarksShowOpenAtTheirPageAndDelete() throws Exception {
        File a = TestSupport.zip("e.zip", "p1.jpg", "p2.jpg", "p3.jpg");
        // The bookmark added first ("fight", page index 2) is expected at position 0, and its page
        // shows as "page 3". A tap passes index 2 and the archive path to the viewer.
        model().addBookmark(bookmark(a, 2, "fight"));
        model().addBookmark(bookmark(a, 0, "start"));
        start();
        drawer(R.id.bookmarkMode);

        View first = card(0);
        assertEquals("e", text(first, R.id.text));
        assertEquals("fight", text(first, R.id.description));
        assertEquals("page 3", text(first, R.id.page));
        final ImageView image = first.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() > 0);
        first.findViewById(R.id.container).performClick();
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(2, viewer.getIntExtra("PAGE_INDEX", -1));
        assertEquals(a.getAbsolutePath(), viewer.getStringExtra("FILE_NAME"));

        // Swiping and deleting the first bookmark leaves only "start".
        swipe(first.findViewById(R.id.container));
        first.findViewById(R.id.delete).performClick();
        assertEquals(1, model().getBookmarkItemCount());
        assertEquals("start", model().getBookmarkItem(0).getDescription());
    }

    private BookmarkData bookmark(File file, int page, String description) {
        BookmarkData data = new BookmarkData();
        // The display name is the file name without ".zip", the same form the library cards show.
        data.setName(file.getName().replace(".zip", ""));
        data.setPath(file.getAbsolutePath());
        data.setPage(page);
        data.setDescription(description);
        return data;
    }

    @Test
    public void libraryAndBookmarksComeBackFromTheDb() throws Exception {
        File a = TestSupport.zip("f1.zip", "p1.jpg");
        File b = TestSupport.zip("f2.zip", "p1.jpg");
        addComics(a, b);
        model().updateItem(a.getAbsolutePath(), 2);
        model().addBookmark(bookmark(a, 1, "mark"));
        model().addBookmark(bookmark(b, 0, "gone"));
        // The test waits for both rows of each table before removing b.zip from disk, so the
        // database still lists a comic whose file is gone.
        waitUntil(() -> rowsInDb() == 2 && bookmarksInDb() == 2);
        assertTrue(b.delete());

        // A second freshApp(true) makes the model load again from the database. It is expected to
        // keep a with its page 2 and 3 pages and its bookmark, and to drop b and b's bookmark from
        // memory and from the database.
        TestSupport.freshApp(true);
        final java.util.List<Thread> notified = new java.util.ArrayList<>();
        // Records the thread of every onChanged call; the loop below requires each one to be the
        // main looper's thread and passes trivially if none came.
        model().addListener(new ComicsDataChangedListener() {
            public void onItemAdded(int index) {
            }
            public void onItemRemoved(int index) {
            }
            public void onItemChanged(int index) {
            }
            public void onInitialized() {
            }
            public void onChanged() {
                notified.add(Thread.currentThread());
            }
        });
        start();
        waitUntil(() -> model().getItemCount() == 1 && model().getBookmarkItemCount() == 1);
        assertEquals(2, model().getItem(0).getCurrentPage());
        assertEquals(3, model().getItem(0).getEndPage());
        assertEquals("mark", model().getBookmarkItem(0).getDescription());
        waitUntil(() -> rowsInDb() == 1 && bookmarksInDb() == 1);
        for (Thread thread : notified) {
            assertEquals(android.os.Looper.getMainLooper().getThread(), thread);
        }
    }

    private int bookmarksInDb() {
        return new DbHelper(RuntimeEnvironment.getApplication()).getAllBookmarks().getCount();
    }

    @Test
    public void exportedProgressImportsWithTheNewerTimestampWinning() throws Exception {
        File a = TestSupport.zip("g1.zip", "p1.jpg");
        File b = TestSupport.zip("g2.zip", "p1.jpg");
        addComics(a, b);
        waitUntil(() -> rowsInDb() == 2);
        // Both comics get page 1 locally and their own time stamps, which the incoming JSON is
        // built from.
        model().updateItem(0, 1);
        model().updateItem(1, 1);
        String json = model().exportData();
        assertTrue(json, json.contains("\"name\":\"g1.zip\"") && json.contains("\"currentPage\":1"));

        ComicsData g1 = model().getItem(0);
        ComicsData g2 = model().getItem(1);
        // g1's incoming copy is 1000 ms newer and g2's 1000 ms older, and other.zip is not in the
        // library. The paths differ from the local ones, yet g1 takes the newer page 2 while g2
        // keeps 1. other.zip is kept in the exported data but not added as a library item, so the
        // count stays 2.
        String incoming = "{\"list\":["
                + "{\"name\":\"g1.zip\",\"path\":\"/elsewhere/g1.zip\",\"endPage\":3,\"currentPage\":2,\"timeStamp\":" + (g1.getTimeStamp() + 1000) + "},"
                + "{\"name\":\"g2.zip\",\"path\":\"/elsewhere/g2.zip\",\"endPage\":4,\"currentPage\":3,\"timeStamp\":" + (g2.getTimeStamp() - 1000) + "},"
                + "{\"name\":\"other.zip\",\"path\":\"/elsewhere/other.zip\",\"endPage\":9,\"currentPage\":7,\"timeStamp\":5}]}";
        model().importData(incoming);
        assertEquals(2, g1.getCurrentPage());
        assertEquals(1, g2.getCurrentPage());
        assertTrue(model().exportData().contains("other.zip"));
        assertEquals(2, model().getItemCount());
        // The newer page must also reach the database: the first row's "current" column turns 2.
        waitUntil(() -> {
            android.database.Cursor rows = new DbHelper(RuntimeEnvironment.getApplication()).getAllColumns();
            return rows.moveToFirst() && rows.getInt(rows.getColumnIndex("current")) == 2;
        });

        // After another fresh start the imported page comes back from the database, and
        // other.zip's path still gives no library item.
        TestSupport.freshApp(true);
        waitUntil(() -> model().getItemCount() == 2);
        assertEquals(2, model().getItem(a.getAbsolutePath()).getCurrentPage());
        assertNull(model().getItem("/elsewhere/other.zip"));

        // A comic added after its progress came in: the imported copy follows its new page.
        File g3 = TestSupport.zip("g3.zip", "p1.jpg");
        // The import comes first, so at that point g3 exists only as imported data; adding the
        // archive then takes page 2 from it.
        model().importData("{\"list\":[{\"name\":\"g3.zip\",\"path\":\"/elsewhere/g3.zip\",\"endPage\":3,\"currentPage\":2,\"timeStamp\":5}]}");
        addComics(g3);
        waitUntil(() -> model().getItem(g3.getAbsolutePath()).getCurrentPage() == 2);
        // Setting the local page to 0 must show up in the exported entry that keeps the imported
        // /elsewhere path and end page 3.
        model().updateItem(model().getItemIndex(g3.getAbsolutePath()), 0);
        String exported = model().exportData();
        assertTrue(exported, exported.contains("\"path\":\"/elsewhere/g3.zip\",\"endPage\":3,\"currentPage\":0"));
    }
}
