/*
 * Robolectric tests of the scrap screen (MainActivity3), which downloads chapters from a web site
 * into zip archives and adds them to the library. serveSite runs a JDK HttpServer on loopback with
 * HTML pages and images keyed by request path. It points the JVM's HTTP proxy properties at that
 * server, so requests for SITE reach it, and tearDown stops it and clears them. openScrap unlocks
 * and opens the screen, chooseChapters loads the title list, opens a title and marks chapters, and
 * each test then presses the footer button and waits for the archive to appear in ComicsDataModel.
 */
package net.jaldatia.pangview;

import static net.jaldatia.pangview.TestSupport.idle;
import static net.jaldatia.pangview.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.jaldatia.pangview.activity.DirectoryChooser;
import net.jaldatia.pangview.activity.MainActivity3;
import net.jaldatia.pangview.fragment.FileFragment;
import net.jaldatia.pangview.model.ComicsDataModel;

@RunWith(RobolectricTestRunner.class)
public class ScrapTest {
    /**
     * Every served link is absolute on this host, so fetches go through the proxy to the loopback
     * server.
     */
    private static final String SITE = "http://www.zangsisi.net/";
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
        // The shadow ConnectivityManager reports a connected Wi-Fi network for every test.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // mServer is only set once serveSite ran, so the proxy properties are cleared only when
        // they were set; stop(0) does not wait for open exchanges.
        if (mServer != null) {
            mServer.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The site the scrap screen names, served on loopback and reached through the JVM's proxy setting. */
    private Map<String, byte[]> serveSite() throws Exception {
        // A concurrent map, because the server's threads read it while a test may still change
        // pages after the server is up, as the failed-chapter test does.
        final Map<String, byte[]> pages = new ConcurrentHashMap<>();
        // The title page links a title and a notice. chooseChapters waits for a title list of one
        // row, so the notice link is expected to be left out.
        pages.put("/", html("<div id=\"manga-list\"><a href=\"" + SITE + "title-0001\">Title A</a>"
                + "<a href=\"" + SITE + "notice-0001\">Notice (1)</a></div>"));
        pages.put("/title-0001", html("<div id=\"post\"><a href=\"" + SITE + "chapter-0001\">Chapter 1</a>"
                + "<a href=\"" + SITE + "chapter-0002\">Chapter 2</a></div>"));
        pages.put("/chapter-0001", html("<div id=\"post\"><img src=\"" + SITE + "img/a.jpg\"><img src=\"" + SITE
                + "img/b.jpg\"><img src=\"" + SITE + "img/c.jpg\"></div>"));
        pages.put("/img/a.jpg", TestSupport.page("p1.jpg"));
        pages.put("/img/b.jpg", TestSupport.page("p2.jpg"));
        pages.put("/img/c.jpg", TestSupport.page("p3.jpg"));
        // Port 0 lets the system pick a free port; the chosen port is read back for the proxy
        // setting.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Only the path is looked up, so a query string is ignored. An unknown path gets 404
            // with length -1, which sends headers and no body.
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return pages;
    }

    private static byte[] html(String body) {
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** From the library: 21 taps on "internal" unlock the scrap item, which opens the scrap screen. */
    private MainActivity3 openScrap() throws Exception {
        Activity library = TestSupport.launch().get();
        idle();
        // Before the unlock the toolbar has no scrap item.
        assertNull(((Toolbar) library.findViewById(R.id.toolbar)).getMenu().findItem(R.id.scrap));
        library.findViewById(R.id.fab).performClick();
        idle();
        FileFragment files = (FileFragment) ((AppCompatActivity) library).getSupportFragmentManager().findFragmentByTag("file");
        // After the 21st tap the library activity is expected to be finishing, and only a new
        // launch shows the scrap item.
        for (int i = 0; i < 21; i++) {
            files.getView().findViewById(R.id.internal).performClick();
            idle();
        }
        assertTrue(library.isFinishing());

        library = TestSupport.launch().get();
        idle();
        MenuItem scrap = ((Toolbar) library.findViewById(R.id.toolbar)).getMenu().findItem(R.id.scrap);
        assertNotNull(scrap);
        library.onOptionsItemSelected(scrap);
        Intent intent = shadowOf(library).getNextStartedActivity();
        // The started intent is only recorded, so the scrap screen is built from it by hand.
        MainActivity3 screen = Robolectric.buildActivity(MainActivity3.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Loads the title list, opens the title and marks "Chapter 1"; returns the chapter list. */
    private ExpandableListView chooseChapter(MainActivity3 screen) throws Exception {
        return chooseChapters(screen, 2, "Chapter 1");
    }

    /** Loads the title list, opens the title, waits for count chapters and marks those named. */
    private ExpandableListView chooseChapters(MainActivity3 screen, int count, String... names) throws Exception {
        ((EditText) screen.findViewById(R.id.address)).setText("zangsisi");
        screen.findViewById(R.id.load).performClick();
        final ListView titles = screen.findViewById(R.id.listView);
        // Loading is expected to fill the title list with exactly one row; tapping it opens the
        // title's chapter list.
        waitUntil(() -> titles.getAdapter().getCount() == 1);
        TestSupport.row(titles, R.id.text, "Title A").performClick();
        // The footer button exists only once the chapter view has been built; the wait on the
        // group count then covers the page fetch.
        waitUntil(() -> screen.findViewById(R.id.footerButton) != null);
        final ExpandableListView chapters = TestSupport.find(screen.getWindow().getDecorView(), ExpandableListView.class);
        waitUntil(() -> chapters.getExpandableListAdapter().getGroupCount() == count);
        mark(chapters, names);
        return chapters;
    }

    private static void mark(ExpandableListView chapters, String... names) {
        for (int i = 0; i < chapters.getExpandableListAdapter().getGroupCount(); i++) {
            // A fresh group view is built for each position, since convertView is null. Tapping it
            // marks the chapter, and its progress text must then read the literal "selected"
            // label.
            View group = chapters.getExpandableListAdapter().getGroupView(i, false, null, chapters);
            if (Arrays.asList(names).contains(((TextView) group.findViewById(R.id.text)).getText().toString())) {
                group.performClick();
                assertEquals("선택됨", ((TextView) group.findViewById(R.id.progress)).getText().toString());
            }
        }
    }

    @Test
    public void chosenChapterIsDownloadedZippedAndAddedToTheLibrary() throws Exception {
        serveSite();
        MainActivity3 screen = openScrap();
        chooseChapter(screen);
        screen.findViewById(R.id.footerButton).performClick();

        // With no save folder chosen, the archive is expected in the cache directory, named after
        // the chapter.
        final File zip = new File(screen.getCacheDir(), "Chapter 1.zip");
        waitUntil(() -> ComicsDataModel.getInstance().getItem(zip.getAbsolutePath()) != null);
        // The chapter's three images become 3 pages, stored in order as 1.jpg to 3.jpg.
        assertEquals(3, ComicsDataModel.getInstance().getItem(zip.getAbsolutePath()).getEndPage());
        try (ZipFile pages = new ZipFile(zip)) {
            assertNotNull(pages.getEntry("1.jpg"));
            assertNotNull(pages.getEntry("3.jpg"));
        }
        // The working folder that held the downloaded images is gone once the zip is written.
        assertFalse(new File(screen.getCacheDir(), "Chapter 1").exists());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 303 carries the completion title.
        assertEquals("만화책 스크랩 완료", shadowOf(notifications).getNotification(303).extras.getString("android.title"));
    }

    @Test
    public void failedChaptersAreDroppedAndTheQueueGoesOn() throws Exception {
        Map<String, byte[]> pages = serveSite();
        // Chapter 2's page is missing, Chapter 3 has no images, Chapter 4 lacks one; "/x" is a short link.
        StringBuilder list = new StringBuilder("<div id=\"post\"><a href=\"/x\">Extra</a>");
        for (int i = 1; i <= 4; i++) {
            list.append("<a href=\"" + SITE + "chapter-000" + i + "\">Chapter " + i + "</a>");
        }
        pages.put("/title-0001", html(list + "</div>"));
        // Chapter 2 has no page on the server (404), Chapter 3 has no img tags, and Chapter 4 has
        // one image that returns 404.
        pages.put("/chapter-0003", html("<div id=\"post\">no pages</div>"));
        pages.put("/chapter-0004", html("<div id=\"post\"><img src=\"" + SITE + "img/a.jpg\"><img src=\"" + SITE + "img/gone.jpg\"></div>"));
        MainActivity3 screen = openScrap();
        // The three failing chapters are queued first. Chapter 1 is marked and queued while they
        // are still being handled, so the queue must carry on past each failure.
        ExpandableListView chapters = chooseChapters(screen, 5, "Chapter 2", "Chapter 3", "Chapter 4");
        screen.findViewById(R.id.footerButton).performClick();
        mark(chapters, "Chapter 1");
        screen.findViewById(R.id.footerButton).performClick();

        final File zip = new File(screen.getCacheDir(), "Chapter 1.zip");
        waitUntil(() -> ComicsDataModel.getInstance().getItem(zip.getAbsolutePath()) != null);
        // Only Chapter 1 reaches the library, and Chapter 4's single good image does not produce a
        // partial zip.
        assertEquals(1, ComicsDataModel.getInstance().getItemCount());
        assertFalse(new File(screen.getCacheDir(), "Chapter 4.zip").exists());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("만화책 스크랩 완료", shadowOf(notifications).getNotification(303).extras.getString("android.title"));
    }

    @Test
    public void folderChooserPicksTheSaveFolder() throws Exception {
        serveSite();
        // The scrap screen starts the folder chooser for this setup; the folder "books/old" gives
        // "books" a subfolder to list.
        File base = TestSupport.storage("pangview_debug");
        new File(base, "keep").mkdirs();
        TestSupport.storage("books/old").mkdirs();
        MainActivity3 screen = openScrap();
        chooseChapter(screen);
        screen.findViewById(R.id.footerButton).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(DirectoryChooser.class.getName(), request.getComponent().getClassName());

        DirectoryChooser chooser = Robolectric.buildActivity(DirectoryChooser.class, request).setup().get();
        ListView folders = chooser.findViewById(R.id.list);
        assertEquals("..", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.TextView01)).getText().toString());
        TestSupport.row(folders, R.id.TextView01, "books").performClick();
        // Entering a folder makes the chooser's title its absolute path.
        assertEquals(TestSupport.storage("books").getAbsolutePath(), chooser.getTitle().toString());

        // In the chooser, the selectAll button opens a dialog for a new folder's name. The
        // positive button creates "new" under the current folder, which is then entered.
        chooser.findViewById(R.id.selectAll).performClick();
        idle();
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("new");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestSupport.storage("books/new").isDirectory());
        TestSupport.row(folders, R.id.TextView01, "new").performClick();

        // Confirming finishes with RESULT_FIRST_USER and stores the folder path with a trailing
        // "/" as SAVE_PATH, which the zip path below is built from.
        chooser.findViewById(R.id.add).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(chooser).getResultCode());
        String saved = TestSupport.storage("books/new").getAbsolutePath() + "/";
        assertEquals(saved, screen.getSharedPreferences("pangview", Context.MODE_PRIVATE).getString("SAVE_PATH", ""));

        // The chooser's result is handed to the scrap screen by hand, after which the download
        // lands in the chosen folder.
        shadowOf(screen).receiveResult(request, Activity.RESULT_FIRST_USER, null);
        final File zip = new File(saved + "Chapter 1.zip");
        waitUntil(() -> ComicsDataModel.getInstance().getItem(zip.getAbsolutePath()) != null);

        DirectoryChooser cancelled = Robolectric.buildActivity(DirectoryChooser.class, request).setup().get();
        // Cancelling returns RESULT_CANCELED.
        cancelled.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
