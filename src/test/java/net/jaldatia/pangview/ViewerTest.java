/*
 * Runs the viewer activity against comics built by TestSupport on the emulated storage and checks
 * page turns, the settings panel, bookmarks and comic-to-comic moves through what the screen
 * shows. Each test page is a grey JPEG whose width encodes its name, so the helper shown() reads
 * which page is on screen: p1 is 61 wide, page10 is 70, a spread is 300. Each test calls library()
 * and then open(); both wait on background work, so assertions only run once the model has read
 * the DB and a drawable is shown.
 */
package net.jaldatia.pangview;

import static net.jaldatia.pangview.TestSupport.idle;
import static net.jaldatia.pangview.TestSupport.idleFor;
import static net.jaldatia.pangview.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.jaldatia.pangview.activity.ViewActivity;
import net.jaldatia.pangview.databases.DbHelper;
import net.jaldatia.pangview.decompress.ArchiveFactory;
import net.jaldatia.pangview.decompress.IComicsFormat;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.widget.CustomImageView;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private ViewActivity mViewer;
    private ActivityController<ViewActivity> mController;

    /**
     * A fresh model per test, so comics and bookmarks from earlier tests do not leak in.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
        // The panel's opening tutorial (first three opens) changes the page's height for 4 s.
        prefs().edit().putInt("view_activity_first_", 3).apply();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pangview", Context.MODE_PRIVATE);
    }

    /**
     * Every file is registered with 3 pages, whatever the archive holds; modelReady() first,
     * because adding before the initial DB read has finished could race with it.
     */
    private void library(File... files) throws Exception {
        String[] paths = new String[files.length];
        Integer[] pages = new Integer[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
            pages[i] = 3;
        }
        TestSupport.modelReady();
        ComicsDataModel.getInstance().addItems(Arrays.asList(paths), Arrays.asList(pages));
    }

    /** Opens the viewer as a library card does. */
    private void open(File file, int page) throws Exception {
        // Same extras a library card sends; PAGE_INDEX is zero based, so open(book, 1) lands on
        // the second page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class)
                .putExtra("LOAD_TYPE", ViewActivity.LOAD_TYPE.BY_FILE_NAME.name())
                .putExtra("FILE_NAME", file.getAbsolutePath())
                .putExtra("PAGE_INDEX", page);
        mController = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        mViewer = mController.get();
        // Page decoding runs off the main thread, so setup() alone does not yet show a page; -1
        // from shown() means no drawable.
        waitUntil(() -> shown() > 0);
    }

    private CustomImageView view() {
        return mViewer.findViewById(R.id.comics);
    }

    /**
     * Intrinsic width, not view width, identifies the page, because the view scales the drawable.
     */
    private int shown() {
        Drawable drawable = view().getDrawable();
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    private void shows(final int width) throws Exception {
        waitUntil(() -> shown() == width);
    }

    private String notice() {
        return ((TextView) mViewer.findViewById(R.id.page)).getText().toString();
    }

    /**
     * The x translation of the image matrix; for a 300 px spread it tells which half is in view.
     */
    private float translateX() {
        float[] values = new float[9];
        view().getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /**
     * Down and up at one point 50 ms apart, at height 30, so the viewer sees a tap rather than a
     * drag.
     */
    private void tap(float x) {
        long t = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        view().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));
        idle();
    }

    /**
     * Four moves at quarter steps between from and to over 40 ms make a horizontal swipe;
     * flick(left(), right()) moves 10 to width-10.
     */
    private void flick(float from, float to) {
        long t = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        for (int i = 1; i <= 4; i++) {
            view().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 30, 0));
        }
        view().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 30, 0));
        idle();
    }

    /**
     * Sent to the activity, not the view, since volume keys reach the activity's key handling.
     */
    private void volumeKey(int keyCode) {
        mViewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mViewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private float left() {
        return 10;
    }

    private float right() {
        return view().getWidth() - 10;
    }

    /**
     * Entries are stored out of order with a non-image file; natural sorting gives page1 (61),
     * page2 (62), page10 (70), and notes.txt is dropped, so the notice reads "2 / 3".
     */
    @Test
    public void zipPagesTurnInNaturalOrderByTapFlickAndVolumeKeys() throws Exception {
        File book = TestSupport.zip("book.zip", "page10.jpg", "page2.jpg", "page1.jpg", "notes.txt");
        library(book);
        open(book, 0);
        shows(61);
        assertEquals(mViewer.getString(R.string.first_page), notice());

        // In the default direction a left tap turns forward and a right tap turns back.
        tap(left());
        shows(62);
        assertEquals("2 / 3", notice());
        flick(left(), right());
        shows(70);
        tap(right());
        shows(62);
        volumeKey(KeyEvent.KEYCODE_VOLUME_UP);
        shows(61);
        volumeKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        shows(62);

        // Index 1 is page2; the model and the "current" preference update at once, the DB row
        // later, hence the wait.
        assertEquals(1, ComicsDataModel.getInstance().getItem(book.getAbsolutePath()).getCurrentPage());
        assertEquals(book.getAbsolutePath(), prefs().getString("current", ""));
        waitUntil(() -> {
            android.database.Cursor rows = new DbHelper(RuntimeEnvironment.getApplication()).getAllColumns();
            return rows.moveToFirst() && rows.getInt(rows.getColumnIndex("current")) == 1;
        });

        // With load_volume_key off the key is ignored; idleFor gives any queued turn time to show
        // before the width is checked.
        prefs().edit().putBoolean("load_volume_key", false).apply();
        volumeKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        idleFor(100);
        assertEquals(62, shown());
    }

    @Test
    public void rarPagesOpenInNaturalOrder() throws Exception {
        // Names p3, p12, p1 sort to p1 (61), p3 (63), p12 (72); a tap past the last page only
        // shows the last-page notice because the library holds one comic.
        File book = TestSupport.rar("book.cbr", "p3.jpg", "p12.jpg", "p1.jpg");
        library(book);
        open(book, 0);
        shows(61);
        tap(left());
        shows(63);
        tap(left());
        shows(72);
        tap(left());
        assertEquals(mViewer.getString(R.string.last_page), notice());
    }

    @Test
    public void zipNamesThatJavaZipRefusesOpenThroughZip4jAndNoEntryLeavesTheCache() throws Exception {
        // Names written as EUC-KR bytes without the UTF-8 flag, which java.util.zip refuses to
        // open, as the try below asserts.
        File korean = TestSupport.storage("korean.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(korean), Charset.forName("EUC-KR"))) {
            for (String page : new String[] {"\uD398\uC774\uC9C010.jpg", "\uD398\uC774\uC9C02.jpg"}) {
                out.putNextEntry(new ZipEntry(page));
                out.write(TestSupport.page(page));
                out.closeEntry();
            }
        }
        try {
            new java.util.zip.ZipFile(korean).close();
            fail("java.util.zip reads these names");
        } catch (java.util.zip.ZipException refused) {
            // So ArchiveFactory hands the file to Zip2.
        }
        library(korean);
        open(korean, 0);
        // Pages named with 10 and 2 appear as 62 then 70, so natural order holds for these names
        // too.
        shows(62);
        tap(left());
        shows(70);

        // The entry "../../escaped.jpg" comes first; getScreen(0) returns null for it and index 1
        // is still p1 (61), while no escaped.jpg appears in the cache directory.
        File escape = TestSupport.zip("escape.zip", "../../escaped.jpg", "p1.jpg");
        IComicsFormat archive = ArchiveFactory.getArchive(escape.getAbsolutePath());
        assertEquals(null, archive.getScreen(0));
        assertEquals(61, archive.getScreen(1).getWidth());
        assertFalse(new File(mViewer.getCacheDir(), "escaped.jpg").exists());
        archive.destroy();
    }

    @Test
    public void twoPageSpreadIsReadOneHalfAtATime() throws Exception {
        // Sliding off, so each tap moves the matrix at once and translateX() can be read straight
        // after.
        prefs().edit().putBoolean("ANIMATION_PAGE_SLIDING", false).apply();
        File book = TestSupport.zip("spread.zip", "a1.jpg", "a2wide.jpg", "a3.jpg");
        library(book);
        // Index 1 is a2wide, 300 wide; a larger translateX means the image is shifted right,
        // exposing its left half.
        open(book, 1);
        shows(300);
        float firstHalf = translateX();

        tap(left());
        float secondHalf = translateX();
        assertTrue("the left half comes second, further right", secondHalf > firstHalf);
        assertEquals(300, shown());
        // After both halves the next left tap leaves the spread for a3 (63).
        tap(left());
        shows(63);

        // Coming back from a3 the spread opens on the half read last, then a second right tap
        // returns to the first half and a third to a1 (61).
        tap(right());
        shows(300);
        assertEquals("paging back ends on the left half", secondHalf, translateX(), 0.5f);
        tap(right());
        assertEquals(firstHalf, translateX(), 0.5f);
        tap(right());
        shows(61);

        prefs().edit().putBoolean("ANIMATION_PAGE_SLIDING", true).apply();
        tap(left());
        shows(300);
        // Paused, choreographer frames do not run during the tap, so translateX still holds the
        // first half; waitUntil then advances the clock until the slide ends on the second half.
        ShadowChoreographer.setPaused(true);
        tap(left());
        assertEquals("sliding starts where the first half was", firstHalf, translateX(), 0.5f);
        final float end = secondHalf;
        waitUntil(() -> Math.abs(translateX() - end) < 0.5f);

        ShadowChoreographer.setPaused(false);
        // Direction "1" is the left-to-right setting (see the leftToRight click in the settings
        // test), so a right tap turns forward and the halves swap order.
        prefs().edit().putString("Direction", "1").putBoolean("ANIMATION_PAGE_SLIDING", false).apply();
        open(book, 1);
        tap(right());
        float lastHalf = translateX();
        tap(right());
        shows(63);
        tap(left());
        shows(300);
        assertEquals("left to right, paging back ends on the right half", lastHalf, translateX(), 0.5f);
    }

    @Test
    public void theLastPageOpensTheNextComicOfTheLibrary() throws Exception {
        File vol1 = TestSupport.zip("vol1.zip", "p1.jpg", "p2.jpg");
        File vol2 = TestSupport.zip("vol2.zip", "p5.jpg", "p6.jpg");
        // vol2 is added before vol1; opening vol1 on its last page (p2, 62) and tapping forward
        // must load vol2 at its first page p5 (65).
        library(vol2, vol1);
        open(vol1, 1);
        shows(62);

        tap(left());
        shows(65);
        assertEquals("vol2", ((TextView) mViewer.findViewById(R.id.title)).getText().toString());
        assertEquals(0, ComicsDataModel.getInstance().getItem(vol2.getAbsolutePath()).getCurrentPage());
        assertEquals(vol2.getAbsolutePath(), prefs().getString("current", ""));
    }

    @Test
    public void settingsPanelStoresEachChangeAndAppliesItAtOnce() throws Exception {
        File book = TestSupport.zip("set.zip", "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg");
        library(book);
        open(book, 0);

        // The box takes a one-based number: "3" plus Enter shows p3 (63).
        EditText pageBox = mViewer.findViewById(R.id.currentPage);
        pageBox.setText("3");
        pageBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shows(63);

        mViewer.findViewById(R.id.leftToRight).performClick();
        assertEquals("1", prefs().getString("Direction", ""));
        tap(right());
        shows(64);

        mViewer.findViewById(R.id.fitWidth).performClick();
        assertEquals(1, prefs().getInt("fit", 0));
        // Fit width scales the 64 px page to the view width, e.g. a 320 px view gives 5.0.
        assertEquals((float) view().getWidth() / 64, scaleX(), 0.01f);

        mViewer.findViewById(R.id.keepOnScreen).performClick();
        assertTrue(prefs().getBoolean("keeponscreen", false));
        assertTrue((mViewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        mViewer.findViewById(R.id.cw).performClick();
        // cw stores 0 and requests landscape; ccw stores 1.
        assertEquals(0, prefs().getInt("screen_mode_new", 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mViewer.getRequestedOrientation());
        mViewer.findViewById(R.id.ccw).performClick();
        assertEquals(1, prefs().getInt("screen_mode_new", 0));

        ((ViewPager) mViewer.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        // The tap checkbox lives on the third pager page, so the pager is moved there first.
        CheckBox tapBox = mViewer.findViewById(R.id.tap);
        tapBox.performClick();
        assertFalse(prefs().getBoolean("load_page_tap", true));
        // With load_page_tap off a left tap must not turn, so p4 (64) stays.
        tap(left());
        idleFor(100);
        assertEquals(64, shown());
    }

    @Test
    public void fitWidthStaysAfterALongPage() throws Exception {
        // A 20 px wide long strip comes first; after turning, p2 (62) must still be scaled to the
        // view width.
        prefs().edit().putInt("fit", 1).apply();
        File book = TestSupport.zip("long.zip", "p1long.jpg", "p2.jpg");
        library(book);
        open(book, 0);
        shows(20);
        tap(left());
        shows(62);
        assertEquals((float) view().getWidth() / 62, scaleX(), 0.01f);
    }

    @Test
    public void aRotatedViewerKeepsItsSettingsAndLetsGoWhenClosed() throws Exception {
        File book = TestSupport.zip("turn.zip", "p1.jpg", "p2.jpg", "p3.jpg");
        library(book);
        open(book, 0);
        mViewer.findViewById(R.id.cw).performClick();
        // recreate() rebuilds the activity as a rotation does; the page and the settings pager
        // must come back.
        mViewer = mController.recreate().get();
        waitUntil(() -> shown() == 61);
        ((ViewPager) mViewer.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        assertNotEquals(null, mViewer.findViewById(R.id.tap));

        mViewer.onBackPressed();
        mController.pause().stop().destroy();
        // The bus throws IllegalArgumentException for an object it does not hold, so reaching the
        // catch shows the viewer unregistered itself on destroy.
        try {
            PangView.getInstance().getBus().unregister(mViewer);
            fail("the closed viewer still takes page events");
        } catch (IllegalArgumentException unregistered) {
            // Already let go in onDestroy.
        }
    }

    private float scaleX() {
        float[] values = new float[9];
        view().getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void bookmarkFromTheExpandedPanelIsKept() throws Exception {
        File book = TestSupport.zip("mark.zip", "p1.jpg", "p2.jpg");
        library(book);
        open(book, 1);
        ((SlidingUpPanelLayout) mViewer.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // A second of emulated time lets the panel's expand animation finish before its bookmark
        // button is pressed.
        idleFor(1000);

        mViewer.findViewById(R.id.bookmark).performClick();
        idle();
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("here");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The bookmark takes the file name without extension and the zero-based page index.
        assertEquals(1, ComicsDataModel.getInstance().getBookmarkItemCount());
        assertEquals("mark", ComicsDataModel.getInstance().getBookmarkItem(0).getName());
        assertEquals(1, ComicsDataModel.getInstance().getBookmarkItem(0).getPage());
        waitUntil(() -> new DbHelper(RuntimeEnvironment.getApplication()).getAllBookmarks().getCount() == 1);
        // Dropping the model singleton makes a new model load bookmarks from the DB, proving the
        // description was stored, not just held in memory.
        TestSupport.freshApp(true);
        waitUntil(() -> ComicsDataModel.getInstance().getBookmarkItemCount() == 1);
        assertEquals("here", ComicsDataModel.getInstance().getBookmarkItem(0).getDescription());
        assertNotEquals(null, ComicsDataModel.getInstance().getBookmarkItem(0).getPath());
    }
}
