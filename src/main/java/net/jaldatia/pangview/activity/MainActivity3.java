/*
 * Lets the user load a comic site's series list, open a series to list its chapters, select
 * chapters, and scrape each chapter's page images into a zip archive. Selected chapters join the
 * static downloadList queue, guarded by mLock, whose head is the chapter being scraped. The static
 * handler drives that queue on its looper thread. For the head, JsoupParser2Thread collects the
 * page image links, then up to THREAD_COUNT DownloadThread workers drain that shared list into a
 * folder, and the last worker to finish zips the folder and sends REGISTER. REGISTER records the
 * archive in ComicsDataModel, drops the queue head and starts the next chapter, so one chapter
 * downloads at a time.
 */
package net.jaldatia.pangview.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.decompress.Zip;
import net.jaldatia.pangview.decompress.ZipUtils;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.utils.PangViewUtils;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * The pager has two pages. Page 0 holds the address box and the series list, which
 * JsoupParserThread fills in mode 1. Page 1 holds the chapter list, which mode 2 fills, with a
 * footer button that queues the selected chapters.
 */
public class MainActivity3 extends AppCompatActivity {
    /**
     * Message codes for the static handler. Each code fixes how msg.obj is cast: a Context, a
     * Runnable, nothing, the shared page list, or the archive path.
     */
    private final static int REGISTER = 102;
    private final static int UPDATE_PROGRESS = 101;
    private final static int WRONG_ADDRESS = 100;
    private final static int START_DOWNLOAD = 103;
    private final static int START_JSOUP_PARSER2 = 104;
    /**
     * Upper bound on DownloadThread workers per chapter: a chapter with 10 pages gets 10 workers,
     * and one with 50 pages gets 32.
     */
    private final static int THREAD_COUNT = 32;
    /**
     * Built with no looper argument, so it is bound to the looper of the thread that runs this
     * class's static initialisation, and every case below runs on that thread. Worker threads
     * therefore send messages here instead of touching adapters or notifications themselves. Being
     * static, it outlives any single activity instance.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WRONG_ADDRESS:
                    // The sender supplies the Context used for the toast.
                    Context context = (Context) msg.obj;
                    Toast.makeText(context, "잘못된 주소입니다.", Toast.LENGTH_SHORT).show();
                    break;
                case START_DOWNLOAD: {
                    // The runnable built by JsoupParser2Thread is posted back to this same
                    // handler, so it runs on this thread after the current message returns.
                    Runnable r = (Runnable) msg.obj;
                    post(r);
                    break;
                }
                case START_JSOUP_PARSER2: {
                    // Starts scraping the queue head, which stays in downloadList until its
                    // REGISTER arrives. A head that ComicsDataModel already lists as an archive is
                    // not started here.
                    synchronized (mLock) {
                        if (downloadList.size() > 0) {
                            TumblrItem item = downloadList.get(0);
                            if (!ComicsDataModel.getInstance().isComicItem(item.name + ".zip")) {
                                new JsoupParser2Thread(item).start();
                            }
                        }
                    }
                    break;
                }
                case UPDATE_PROGRESS: {
                    try {
                        // msg.obj is the page list shared by the chapter's workers, read here
                        // without its lock. Its size is whatever is left when this message runs,
                        // not when it was sent.
                        List<TumblrItem> list = (List<TumblrItem>) msg.obj;
                        // Throttles the notification to times when the remaining count is a
                        // multiple of 10, for example 30, 20, 10 or 0 pages left; other progress
                        // messages do nothing.
                        if (list.size() % 10 == 0) {
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PangView.getInstance());
                            mBuilder.setSmallIcon(R.drawable.ic_launcher);

                            // The title counts the chapters ComicsDataModel still lists as in
                            // progress, and the text names the last of them.
                            List<String> l = ComicsDataModel.getInstance().getDownloadedList();
                            mBuilder.setContentTitle("만화책 스크랩 중 " + l.size() + "권 남음");
                            if (list == null || list.size() == 0) {
                                mBuilder.setContentText(l.get(l.size() - 1) + " 압축중");
                            } else {
                                mBuilder.setContentText(l.get(l.size() - 1) + " " + list.size() + " 여개 파일 남음");
                            }
                            // Tapping the notification opens ClosetActivity with
                            // FLAG_ACTIVITY_CLEAR_TASK. Request code 0 with FLAG_UPDATE_CURRENT
                            // updates any matching PendingIntent instead of making a new one. The
                            // fixed Constants.NOTI_ID makes each notify replace the previous
                            // notification rather than stack.
                            Intent resultIntent = new Intent(PangView.getInstance(),
                                    ClosetActivity.class);
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent resultPendingIntent =
                                    PendingIntent.getActivity(
                                            PangView.getInstance(),
                                            0,
                                            resultIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    );
                            mBuilder.setContentIntent(resultPendingIntent);
                            NotificationManager mNotifyMgr =
                                    (NotificationManager) PangView.getInstance().getSystemService(NOTIFICATION_SERVICE);
                            mNotifyMgr.notify(Constants.NOTI_ID, mBuilder.build());
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                case REGISTER: {
                    // msg.obj is the archive path mPath + mName + ".zip". The last DownloadThread
                    // sends it, and so does JsoupParser2Thread when the chapter fetch fails or
                    // yields no pages; in those cases the file may not exist.
                    String path = (String) msg.obj;
                    // The Zip is opened with the default display's width and height, and its last
                    // index is stored with the path in ComicsDataModel.
                    WindowManager wm = (WindowManager) PangView.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Zip zip = null;
                    try {
                        zip = new Zip(path, display.getWidth(), display.getHeight());
                    } catch (IOException e) {
                        // A comic that failed has no archive: it is not added, and the queue
                        // still moves on below.
                        e.printStackTrace();
                    }

                    if (zip != null) {
                        ComicsDataModel.getInstance().addItem(path, zip.getLastIndex());
                    }
                    // Recovers the chapter name from the path: "/cache/Vol 1.zip" gives "Vol
                    // 1.zip", and dropping the 4-character ".zip" gives "Vol 1". That is the key
                    // addDownloadedItem used when the chapter was queued.
                    String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    name = name.substring(0, name.length() - 4);

                    ComicsDataModel.getInstance().removeDownloadedItem(name);
                    Log.d("", "removeDownloadedItem " + name);
                    // When no chapter remains in progress, the same notification ID carries a
                    // finished message, replacing the progress one.
                    if (ComicsDataModel.getInstance().getDownloadedItemCount() == 0) {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PangView.getInstance());
                        mBuilder.setSmallIcon(R.drawable.ic_launcher);
                        mBuilder.setContentTitle("만화책 스크랩 완료");
                        NotificationManager mNotifyMgr =
                                (NotificationManager) PangView.getInstance().getSystemService(NOTIFICATION_SERVICE);
                        Intent resultIntent = new Intent(PangView.getInstance(),
                                ClosetActivity.class);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(
                                        PangView.getInstance(),
                                        0,
                                        resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );
                        mBuilder.setContentIntent(resultPendingIntent);
                        mNotifyMgr.notify(Constants.NOTI_ID, mBuilder.build());
                    }
                    // Redraws every chapter's status label so the just-registered chapter shows as
                    // archived.
                    thirdAdapter.notifyDataSetChanged();
                    // The head is removed and the next chapter started inside one mLock block.
                    // Queueing code sends START_JSOUP_PARSER2 only when it finds the list empty,
                    // so this keeps a newly queued chapter from being started twice.
                    synchronized (mLock) {
                        if (downloadList.size() > 0) {
                            downloadList.remove(0);
                        }
                        // start the next queued comic, if any
                        if (downloadList.size() > 0) {
                            TumblrItem item = downloadList.get(0);
                            if (!ComicsDataModel.getInstance().isComicItem(item.name + ".zip")) {
                                new JsoupParser2Thread(item).start();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Per-site CSS selectors, indexed by step: 0 is the series list, 1 the completed-series list,
     * 3 the chapter links for mode 2, and 4 the page-image blocks for JsoupParser2Thread.
     */
    private static final String[] TAG_TUMBLR = {"div[id*=manga_list]", "ul[id*=menu].notice", "div.PostBody","div.PostBody","div.PostBody"};
    private static final String[] TAG_BLOGSPOT = {"div[id*=manga_list]", "ul[id*=menu].notice", "div.entry-content","div.entry-content","div.entry-content"};
    private static final String[] TAG_ZANGSISINET = {"div[id*=manga-list]", "div[id*=post]", "span.contents", "div[id*=post]", "div[id*=post]"};
    /**
     * Holds the selector arrays by site position: 0, 1 and 2 correspond to the values the parsers
     * pick from the URL text.
     */
    private static final List<String[]> orderList = new ArrayList<>();
    /**
     * Site position used when the URL names neither blogspot nor tumblr. Nothing in this class
     * assigns it, so it stays 0.
     */
    private static int order = 0;
    /**
     * Chapter queue shared by the UI and the handler. Adds, head reads and head removals happen
     * under mLock, and element 0 is the chapter currently being scraped.
     */
    private static List<TumblrItem> downloadList = new ArrayList<>();
    /**
     * Holds one entry per DownloadThread of the current chapter; every entry is true until some
     * worker fails. Its size counts workers not yet finished, and it is also the lock for that
     * count.
     */
    private static List<Boolean> doneList = new ArrayList<>();
    private static Object mLock = new Object();
    /**
     * Static so the static handler and the background threads can refresh the chapter list.
     */
    private static BaseExpandableListAdapter thirdAdapter;
    MainPagerAdapter pagerAdapter;
    /**
     * Series entries for page 0, replaced wholesale by the mode 1 parser.
     */
    final List<TumblrItem> secondDataList = new ArrayList<>();
    private BaseAdapter secondAdapter;
    private TumblrItem selectedSecondItem = null;
    /**
     * Chapters of the opened series, replaced by the mode 2 parser. The downloading flag that
     * marks a selection lives on these items.
     */
    final List<TumblrItem> thirdDataList = new ArrayList<>();
    private ViewPager mPager;
    /**
     * Page count for the pager: 1 until a series is opened, then 2 so the chapter page exists.
     */
    private int mPageCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parsers choose positions 0, 1 and 2 from the URL, so these three arrays must go in
        // this order.
        orderList.add(TAG_ZANGSISINET);
        orderList.add(TAG_BLOGSPOT);
        orderList.add(TAG_TUMBLR);

        setContentView(R.layout.activity_closet);
        pagerAdapter = new MainPagerAdapter(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(pagerAdapter);
        // The adapter doubles as the page-change listener; its callbacks do nothing.
        mPager.setOnPageChangeListener(pagerAdapter);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("스크랩");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes straight to the default back behaviour, skipping the page
            // stepping in onBackPressed.
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The footer button starts DirectoryChooser for a result when the debug folder exists. On
        // resultCode 1 the target folder is read from the SAVE_PATH preference rather than from
        // data, and a missing preference aborts without queuing anything.
        if (resultCode == 1) {
            List<TumblrItem> list = new ArrayList<TumblrItem>();
            for (TumblrItem item : thirdDataList) {
                String path = getSharedPreferences("pangview", MODE_PRIVATE).getString("SAVE_PATH", null);
                if (path == null) {
                    return;
                }
                // Chapters already queued are skipped, matched on link and name through
                // TumblrItem.equals.
                if (downloadList.contains(item)) {
                    continue;
                }
                // Each selected chapter is unselected, given the target folder, and marked in
                // progress in ComicsDataModel by name, the key that REGISTER later removes.
                if (item.downloading == true) {
                    item.downloading = false;
                    item.downloadPath = path;
                    list.add(item);
                    ComicsDataModel.getInstance().addDownloadedItem(item.name);
                }
            }

            if (list.size() > 0) {
                // Sorts the new batch with TumblrItem.compareTo before appending it, so a batch is
                // scraped in that order while earlier queued chapters stay ahead of it.
                Collections.sort(list, new Comparator<TumblrItem>() {

                    @Override
                    public int compare(TumblrItem item1, TumblrItem item2) {

                        return item1.compareTo(item2);
                    }
                });
                synchronized (mLock) {
                    boolean need_start = false;
                    // Only an empty queue needs a start message: a non-empty queue is already
                    // being worked, and REGISTER will reach the new items.
                    if (downloadList.size() == 0) {
                        need_start = true;
                    }
                    downloadList.addAll(list);
                    if (need_start) {
                        Message m = new Message();
                        m.what = START_JSOUP_PARSER2;
                        handler.sendMessage(m);
                    }
                }

                thirdAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps the pager one page left, and leaves the activity only from page 0.
        if (mPager.getCurrentItem() == 2) {
            mPager.setCurrentItem(1);
        } else if (mPager.getCurrentItem() == 1) {
            mPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Deletes a folder depth first: plain files, then subfolders recursively, then the folder
     * itself. If the path is missing or not a folder, listFiles returns null; the exception from
     * the loop is caught and logged, and nothing is deleted.
     */
    private static void DeleteDir(String path) {
        Log.d("", "pangview DeleteDir : " + path);
        try {
            File file = new File(path);
            File[] childFileList = file.listFiles();
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    DeleteDir(childFile.getAbsolutePath()); //하위 디렉토리 루프
                } else {
                    childFile.delete(); //하위 파일삭제
                }
            }
            file.delete(); //root 삭제
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds menu item id 1, always shown, whose action view is a switch for the wifi-only
        // preference. That preference defaults to true.
        MenuItem item = menu.add(0, 1, 0, "wifionly");
        Switch s = new Switch(this);
        item.setActionView(s);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        boolean wifi_only = getSharedPreferences("pangview", MODE_PRIVATE).getBoolean("wifiOnly", true);
        s.setTextOff("wifi+3g사용");
        s.setTextOn("wifi만 사용");
        s.setChecked(wifi_only);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle; isConnected reads it fresh before each network action.
                getSharedPreferences("pangview", MODE_PRIVATE).edit().putBoolean("wifiOnly", isChecked).apply();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With wifi-only on, only the Wi-Fi network counts, so mobile data alone gives false; with it
     * off, any active network counts. Below Honeycomb the preference is not read and the active
     * network is used. A false result also shows a toast.
     */
    private boolean isConnected() {
        boolean need_wifi = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            need_wifi = getSharedPreferences("pangview", MODE_PRIVATE).getBoolean("wifiOnly", true);
        }

        boolean connected = false;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (need_wifi) {
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null) {
                connected = networkInfo.isConnected();
            }
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isConnected();
            }
        }
        if (connected == false) {
            Toast.makeText(this, "Not connected", Toast.LENGTH_LONG).show();
        }

        return connected;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds one link and its display name, used alike for series, chapters and pages. For a
     * chapter, downloading marks a user selection, and downloadPath is the folder its pages and
     * archive go under.
     */
    static public class TumblrItem {
        public String link;
        public String name;
        boolean downloading = false;
        String downloadPath = "";

        @Override
        public String toString() {
            return "link : " + link +
                    " name : " + name;
        }

        /**
         * Two items are equal when both link and name match, so both fields must be non-null on
         * the receiver.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof TumblrItem) {
                TumblrItem item = (TumblrItem) o;
                if (link.equals(item.link) && name.equals(item.name)) {
                    return true;
                }

            }
            return false;
        }

        /**
         * Orders by the strings PangViewUtils.makeDummyPage returns for the two names, not by the
         * raw names.
         */
        public int compareTo(TumblrItem item) {
            String s1 = PangViewUtils.makeDummyPage(name);
            String s2 = PangViewUtils.makeDummyPage(item.name);

            return s1.compareTo(s2);
        }
    }

    /**
     * Worker that pops pages off a list shared with its sibling workers and saves each page under
     * mPath + mName. setPath, setComicsName and setList must all be called before start.
     */
    public static class DownloadThread extends Thread {
        int mIndex;
        List<TumblrItem> mList;
        private String mName;
        private String mPath;

        public void setPath(String path) {
            mPath = path;
        }

        public void setComicsName(String name) {
            mName = name;
        }

        public void setList(List<TumblrItem> list) {
            mList = list;
        }

        public void setIndex(int index) {
            mIndex = index;
        }

        @Override
        public void run() {
            // The START_DOWNLOAD runnable creates this folder before starting the workers. mPath
            // ends with a slash, so the result is, for example, the cache folder + "/Vol 1/".
            File file = new File(mPath + mName + "/");
            boolean failed = false;
            // The size check outside the lock is only a hint. The recheck inside the lock is what
            // stops two workers from both removing the last page.
            while (mList.size() > 0) {
                TumblrItem item = null;
                synchronized (mList) {
                    if (mList.size() <= 0) {
                        break;
                    }
                    item = mList.remove(0);
                    Log.d("", item.toString());
                }

                InputStream input = null;
                OutputStream output = null;
                try {
                    URL myFileUrl = new URL(item.link);
                    myFileUrl.openConnection();
                    input = new BufferedInputStream(myFileUrl.openStream());
                    // Each page is written under the file name the parser gave it, for example
                    // "12.jpg".
                    output = new FileOutputStream(file.getAbsolutePath() + "/" + item.name);
                    final String saved_file_name = file.getAbsolutePath() + "/" + item.name;
                    Log.d("", "save location : " + saved_file_name);
                    final byte data[] = new byte[4096];
                    int count;
                    // Copies the stream in 4096-byte chunks until read returns -1.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // After each saved page, sends progress with the shared list so the handler
                    // can see how many pages remain.
                    Message m = new Message();
                    m.what = UPDATE_PROGRESS;
                    m.obj = mList;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException ignored) {
                    }
                }

            }

            // Runs once per worker as it exits. Synchronizing on doneList makes the size check and
            // the removal one step, so exactly one worker sees size 1.
            synchronized (doneList) {
                Log.d("", "doneList.remove size  : " + doneList.size());
                // A page that failed marks the comic, so the last thread does not zip it.
                if (failed) {
                    Collections.fill(doneList, false);
                }
                // With 3 workers, for example, the sizes seen are 3, 2 and 1 in finishing order.
                // Only the third finisher zips, after the other two have left their pages on disk.
                if (doneList.size() == 1) {
                    final String compress_file_name = mPath + mName + ".zip";
                    Log.d("", "zip location : " + compress_file_name);
                    // Any older archive of the same name is deleted first, so a failed chapter
                    // leaves no archive at all.
                    File f = new File(compress_file_name);
                    if (f.exists()) {
                        f.delete();
                    }
                    try {
                        // doneList.get(0) is false if any worker failed, so a chapter with a
                        // missing page gets no archive, but its folder is still deleted.
                        if (doneList.get(0)) {
                            ZipUtils.zip(mPath + mName + "/", compress_file_name);
                        }
                        DeleteDir(file.getAbsolutePath());
                    } catch (Exception e1) {
                        DeleteDir(file.getAbsolutePath());
                        e1.printStackTrace();
                    }
                    // REGISTER goes out whether or not zipping happened, so the queue moves on
                    // either way.
                    Message m = new Message();
                    m.what = REGISTER;
                    m.obj = compress_file_name;
                    handler.sendMessage(m);
                }
                // Each worker removes exactly one entry, counting itself as finished.
                doneList.remove(0);
            }
        }
    }

    /**
     * Fetches one queued chapter's page, turns its images into numbered page items, and hands the
     * handler a runnable that starts the workers. Link, name and folder are copied from the item
     * at construction, so later changes to that item do not reach this thread.
     */
    private static class JsoupParser2Thread extends Thread {

        private String mLink;
        private String mName;
        private String mPath;

        JsoupParser2Thread(TumblrItem item) {
            super();
            mLink = item.link;
            mName = item.name;
            mPath = item.downloadPath;
        }

        @Override
        public void run() {
            Document doc = null;
            try {
                // The fetch has a 30-second timeout.
                Connection con = Jsoup.connect(mLink).timeout(30 * 1000);
                doc = con.get();
            } catch (Exception e) {
                e.printStackTrace();
                // REGISTER finds no archive for it and starts the next queued comic.
                Message m = new Message();
                m.what = REGISTER;
                m.obj = mPath + mName + ".zip";
                handler.sendMessage(m);
                return;
            }

            // Picks the selector set from the chapter URL: blogspot gives 1, tumblr gives 2, and
            // anything else uses order.
            int order_list_pos = order;
            if (mLink.contains("blogspot")) {
                order_list_pos = 1;
            } else if (mLink.contains("tumblr")) {
                order_list_pos = 2;
            }
            // Selector index 4 finds the blocks that hold the page images.
            Elements el = doc.select(orderList.get(order_list_pos)[4]);
            final List<TumblrItem> list = new ArrayList<>();
            for (Element e : el) {
                Elements img = e.select("img[src]");
                boolean tumblr = false;
                int page = 1;
                for (Element e2 : img) {
                    // A non-empty imageholder attribute is preferred over src. GIF links are
                    // skipped without using up a page number.
                    String link = e2.attr("imageholder");
                    if (TextUtils.isEmpty(link)) {
                        link = e2.attr("src");
                    }
                    if (link.endsWith("gif")) {
                        continue;
                    }
                    // Any https image switches that block to anchor mode: its image items are
                    // dropped, and page items are rebuilt from the block's anchors instead.
                    if (link.contains("https:")) {
                        tumblr = true;
                        break;
                    }

                    String file_name = String.valueOf(page);
                    page++;
                    // The file name is the page number plus 4 characters starting at the link's
                    // last dot, so ".../b.jpg" as page 3 gives "3.jpg". The link needs at least 3
                    // characters after that dot.
                    file_name += link.substring(link.lastIndexOf("."), link.lastIndexOf(".") + 4);
                    TumblrItem item = new TumblrItem();
                    item.link = link;
                    item.name = file_name;
                    // Because the page number is part of the name, a repeated link is dropped only
                    // when it gets the same number again, as in a later block that restarts at 1.
                    if (list.contains(item) == false) {
                        list.add(item);
                    }
                }

                if (tumblr) {
                    // clear also empties items collected from earlier blocks.
                    list.clear();
                    page = 1;
                    Elements a = e.select("a[href]");
                    for (Element e2 : a) {
                        String link = e2.attr("href");
                        String file_name = String.valueOf(page);
                        // Anchor names are the page number plus the href's last 4 characters: page
                        // 2 of ".../x.png" gives "2.png".
                        file_name += link.substring(link.length() - 4);
                        TumblrItem item = new TumblrItem();
                        item.link = link;
                        item.name = file_name;
                        list.add(item);
                        page++;
                    }
                }
            }
            // Built here but run on the handler's thread via START_DOWNLOAD, because it touches
            // thirdAdapter, the notification and doneList setup.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Chapters already archived and blank names are not downloaded.
                    if (ComicsDataModel.getInstance().isComicItem(mName + ".zip")) {
                        return;
                    }
                    if (mName == null || mName.length() == 0 || mName.trim().length() == 0) {
                        return;
                    }
                    thirdAdapter.notifyDataSetChanged();
                    Log.d("", "addDownloadedItem " + mName);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(PangView.getInstance());
                    mBuilder.setSmallIcon(R.drawable.ic_launcher);
                    mBuilder.setContentTitle("만화책 스크랩중");
                    mBuilder.setContentText(ComicsDataModel.getInstance().getDownloadedItemCount() + "개 스크랩 중");
                    Intent resultIntent = new Intent(PangView.getInstance(),
                            ClosetActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    PangView.getInstance(),
                                    0,
                                    resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotifyMgr =
                            (NotificationManager) PangView.getInstance().getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(Constants.NOTI_ID, mBuilder.build());
                    // Reset so it ends up with exactly one true entry per worker started below.
                    doneList.clear();

                    // An existing folder is deleted and recreated empty, so pages from an earlier
                    // attempt cannot end up in this archive.
                    File file = new File(mPath + mName + "/");
                    if (file.exists() == false) {
                        file.mkdirs();
                    } else {
                        DeleteDir(file.getAbsolutePath());
                        file.mkdirs();
                    }

                    // The worker count is the smaller of the page count and THREAD_COUNT.
                    int count = list.size() > THREAD_COUNT ? THREAD_COUNT : list.size();
                    for (int i = 0; i < count; i++) {
                        DownloadThread t = new DownloadThread();
                        doneList.add(true);
                        t.setIndex(i);
                        t.setPath(mPath);
                        t.setComicsName(mName);
                        // All workers get the same list object, so they split its pages between
                        // them.
                        t.setList(list);
                        t.start();
                    }
                    // With no pages there is nothing to download, so REGISTER moves the queue on.
                    if (count == 0) {
                        Message m = new Message();
                        m.what = REGISTER;
                        m.obj = mPath + mName + ".zip";
                        handler.sendMessage(m);
                    }
                }
            };

            // Hands the runnable to the handler's thread instead of running it on this background
            // thread.
            Message m = new Message();
            m.what = START_DOWNLOAD;
            m.obj = runnable;
            handler.sendMessage(m);
        }
    }

    /**
     * Fetches a page and parses it by mode: 1 for the series list, 2 for the chapter list, 3 for
     * page images. The result replaces mList's contents on mView's thread, and then mRunnable is
     * posted. setMode must be called before start, because -1 returns at once.
     */
    private static class JsoupParserThread extends Thread {

        private final Runnable mRunnable;
        private int mMode = -1;
        private String mLink;
        private View mView;
        private List<TumblrItem> mList;

        JsoupParserThread(String link, View view, List<TumblrItem> list, Runnable _runnable) {
            super();
            mLink = link;
            mView = view;
            mList = list;
            mRunnable = _runnable;
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        public void run() {
            if (mMode == -1) {
                return;
            }

            Document doc;
            try {
                // The fetch has a 20-second timeout.
                Connection con = Jsoup.connect(mLink).timeout(20 * 1000);
                doc = con.get();
            } catch (Exception e) {
                e.printStackTrace();
                // On a failed fetch only mode 1 reports anything, through WRONG_ADDRESS. No result
                // or runnable is posted in any mode.
                if (mView != null) {
                    if (mMode == 1) {
                        Message m = new Message();
                        m.what = WRONG_ADDRESS;
                        m.obj = mView.getContext();
                        handler.sendMessage(m);
                    }
                }
                return;
            }

            final List<TumblrItem> list;
            if (mMode == 1) {
                // A successful mode 1 fetch stores the link as the address preference, which page
                // 0 shows the next time it is built.
                mView.getContext().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putString("address", mLink).apply();

                Log.d("", "connected");
                // Selector index 0 of the current site finds the series list blocks.
                Elements manga_list = doc.select(orderList.get(order)[0]);
                list = new ArrayList<>();
                for (Element element : manga_list) {
                    Elements lis = element.select("a[href]");
                    for (Element li : lis) {
                        String link = li.attr("href");
                        String text = "UNKNOWN";
                        // The name is the anchor's last direct text node, or UNKNOWN if it has
                        // none. Names containing a parenthesis or Notice are skipped.
                        List<Node> childNode = li.childNodes();
                        for (Node child : childNode) {
                            if (child instanceof TextNode) {
                                text = child.toString();
                            }
                        }
                        if (text.contains("(") || text.contains("Notice")) {
                            continue;
                        }
                        TumblrItem item = new TumblrItem();
                        item.link = link;
                        item.name = text;
                        list.add(item);
                    }
                }

                // Selector index 1 finds completed series; only anchors with class tx-link count,
                // and their names get a suffix so they stand out in the list.
                Elements manga_list2 = doc.select(orderList.get(order)[1]);
                for (Element element : manga_list2) {
                    Elements lis = element.select("a[href].tx-link");
                    for (Element li : lis) {
                        String link = li.attr("href");
                        String text = "";
                        List<Node> childNode = li.childNodes();
                        for (Node child : childNode) {
                            if (child instanceof TextNode) {
                                text = child.toString();
                            }
                        }
                        TumblrItem item = new TumblrItem();
                        item.link = link;
                        item.name = text + " <완결>";
                        list.add(item);
                    }
                }

                // Sorted by raw name, so ordinary and completed series mix alphabetically.
                Collections.sort(list, new Comparator<TumblrItem>() {

                    @Override
                    public int compare(TumblrItem item1, TumblrItem item2) {

                        return item1.name.compareTo(item2.name);
                    }
                });
            } else if (mMode == 2) {
                // location is the URL the document was fetched from, which picks the selector set
                // for this site.
                String loc = doc.location();
                int order_list_pos = 0;
                if (loc.contains("blogspot")) {
                    order_list_pos = 1;
                } else if (loc.contains("tumblr")) {
                    order_list_pos = 2;
                } else {
                    order_list_pos = 0;
                }
                Elements manga_list = doc.select(orderList.get(order_list_pos)[3]);
                list = new ArrayList<>();
                for (Element element : manga_list) {
                    Elements lis = element.select("a[href]");
                    for (Element li : lis) {
                        final String link = li.attr("href");
                        String text = "";
                        try {
                            text = li.text();
                        } catch (Exception e) {
                            continue;
                        }

                        TumblrItem item = new TumblrItem();
                        item.link = link;
                        item.name = text;
                        // Strips markup fragments and slash, backslash, question mark, asterisk
                        // and dot. The name later becomes a folder name and the archive name mPath
                        // + name + ".zip".
                        item.name = item.name.replace("&nbsp;", " ");
                        item.name = item.name.replace("<br />", "");
                        item.name = item.name.replace("<br>", "");
                        item.name = item.name.replace("<u>", "");
                        item.name = item.name.replace("</u>", "");
                        item.name = item.name.replace("/", "");
                        item.name = item.name.replace("\\", "");
                        item.name = item.name.replace("?", "");
                        item.name = item.name.replace("*", "");
                        item.name = item.name.replace(".", "");

                        list.add(item);
                    }

                    // merge adjacent entries whose links end in the same 10 characters
                    for (int i = 0; i < list.size(); i++) {
                        TumblrItem item = list.get(i);
                        int j = i + 1;
                        for (; j < list.size(); j++) {
                            String link1 = item.link;
                            // Compares the last 10 characters of each link, or the whole link if
                            // it is shorter. For example, anchors "Vol" and " 2" pointing to the
                            // same URL become one item "Vol 2". Only a run of consecutive matches
                            // merges, because the first mismatch ends the inner loop.
                            link1 = link1.substring(Math.max(0, link1.length() - 10));
                            TumblrItem item2 = list.get(j);
                            String link2 = item2.link;
                            link2 = link2.substring(Math.max(0, link2.length() - 10));
                            if (link1.equals(link2)) {
                                item.name += item2.name;
                                item.name = item.name.replace("&nbsp;", " ");
                                item.name = item.name.replace("<br />", "");
                                list.set(i, item);
                                list.remove(j);
                                // remove shifts the following item into slot j, so j steps back to
                                // compare it next.
                                j--;
                            } else {
                                break;
                            }
                        }
                    }

                }

                // Reverses the chapter order by inserting each item at the front of a new list.
                List<TumblrItem> reverse_list = new ArrayList<>();
                for (TumblrItem item : list) {
                    reverse_list.add(0, item);
                }
                list.clear();
                list.addAll(reverse_list);

            } else if (mMode == 3) {
                // Uses the same page-numbering rules as JsoupParser2Thread, but with a fixed
                // selector, only the src attribute, no GIF skip, and the link's last 4 characters
                // as the extension.
                Elements content = doc.select("div[id*=post]");
                List<TumblrItem> newList = new ArrayList<>();
                for (Element c : content) {
                    Elements img = c.select("img[src]");
                    boolean tumblr = false;
                    int page = 1;
                    for (Element i : img) {
                        String link = i.attr("src");
                        if (link.contains("https:")) {
                            tumblr = true;
                            break;
                        }

                        String file_name = String.valueOf(page);
                        page++;
                        file_name += link.substring(link.length() - 4);
                        TumblrItem tmp_item = new TumblrItem();
                        tmp_item.link = link;
                        tmp_item.name = file_name;
                        if (newList.contains(tmp_item) == false) {
                            newList.add(tmp_item);
                        }
                    }

                    if (tumblr == true) {
                        newList.clear();
                        page = 1;
                        Elements a = c.select("a[href]");
                        for (Element i : a) {
                            String link = i.attr("href");
                            String file_name = String.valueOf(page);
                            file_name += link.substring(link.length() - 4);
                            TumblrItem tmp_item = new TumblrItem();
                            tmp_item.link = link;
                            tmp_item.name = file_name;
                            newList.add(tmp_item);
                            page++;
                        }
                    }
                }
                list = newList;
            } else {
                // Any other mode leaves the list null.
                list = null;
            }
            if (mView != null) {
                // mView.post runs on the UI thread, where mList, an adapter's backing list, may be
                // changed. mRunnable is posted afterwards, so it sees the new contents.
                mView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mList != null) {
                            mList.clear();
                            mList.addAll(list);
                        }
                        mView.setVisibility(View.VISIBLE);
                        if (mRunnable != null) {
                            mView.post(mRunnable);
                        }
                    }
                });
            }
        }
    }

    class MainPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private LayoutInflater mInflater;
        CompoundButton testMode = null;

        public MainPagerAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Returns mPageCount, which the series click raises from 1 to 2.
            return mPageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            View v;
            // Page 0: the address box, the load button and the series list.
            if (position == 0) {
                v = mInflater.inflate(R.layout.inflate_three, null);
                final EditText address = (EditText) v.findViewById(R.id.address);
                final Button load = (Button) v.findViewById(R.id.load);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
                // Prefilled with the last address that loaded successfully.
                String defaultAddress = getSharedPreferences("pangview", MODE_PRIVATE).getString("address", "");
                address.setText(defaultAddress);
                final ListView list = (ListView) v.findViewById(R.id.listView);
                secondAdapter = new BaseAdapter() {

                    @Override
                    public int getCount() {

                        return secondDataList.size();
                    }

                    @Override
                    public Object getItem(int position) {

                        return secondDataList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {

                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are recycled through SecondViewHolder stored as the view's tag.
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        SecondViewHolder holder;
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.simple_item, null);
                            holder = new SecondViewHolder();
                            holder.textView = (TextView) convertView.findViewById(R.id.text);
                            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                            convertView.setTag(holder);
                        } else {
                            holder = (SecondViewHolder) convertView.getTag();
                        }

                        final TumblrItem item = secondDataList.get(position);
                        holder.textView.setText(item.name);
                        final SecondViewHolder holder2 = holder;
                        // Clicking a series shows its spinner and parses its chapters into
                        // thirdDataList in mode 2. The runnable then hides the spinner, raises the
                        // page count to 2, refreshes both adapters and moves the pager.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isConnected() == false) {
                                    return;
                                }
                                holder2.progressBar.setVisibility(View.VISIBLE);
                                Runnable runnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        holder2.progressBar.setVisibility(View.GONE);
                                        mPageCount = 2;
                                        pagerAdapter.notifyDataSetChanged();
                                        thirdAdapter.notifyDataSetChanged();
                                        mPager.setCurrentItem(2);
                                    }
                                };
                                selectedSecondItem = item;
                                JsoupParserThread p = new JsoupParserThread(
                                        item.link, list, thirdDataList, runnable);
                                p.setMode(2);
                                p.start();
                            }

                        });

                        return convertView;
                    }

                    @Override
                    public void notifyDataSetChanged() {
                        // Any refresh, starting with the first loaded result, hides the address
                        // box and load button of this page view.
                        address.setVisibility(View.GONE);
                        load.setVisibility(View.GONE);
                        super.notifyDataSetChanged();
                    }

                };

                list.setAdapter(secondAdapter);

                load.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isConnected() == false) {
                            return;
                        }
                        // Only an address containing a fixed keyword is accepted, and the fetch
                        // then uses a fixed home URL rather than the typed text. Any other address
                        // gets the WRONG_ADDRESS toast.
                        if (address.getText().toString().contains("zangsisi")) {
                            progressBar.setVisibility(View.VISIBLE);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
                                    secondAdapter.notifyDataSetChanged();
                                }
                            };
                            JsoupParserThread p = new JsoupParserThread("http://www.zangsisi.net/",
                                    list, secondDataList, runnable);
                            p.setMode(1);
                            p.start();
                        } else {
                            Message m = new Message();
                            m.what = WRONG_ADDRESS;
                            m.obj = v.getContext();
                            handler.sendMessage(m);
                        }
                    }
                });

            } else {
                // Page 1: the chapter list, with a test-mode header switch and a footer button
                // that queues chapters.
                v = mInflater.inflate(R.layout.inflate_four, null);
                ExpandableListView list = (ExpandableListView) v.findViewById(R.id.listView);
                View headerView = mInflater.inflate(R.layout.header_view_item, null);
                testMode = (CompoundButton) headerView.findViewById(R.id.testMode);
                // Test mode adds one WebView child per chapter. Toggling it refreshes the list so
                // those children appear or disappear.
                boolean test_mode = getSharedPreferences("pangview", MODE_PRIVATE).getBoolean("test_mode_direct_view", false);
                testMode.setChecked(test_mode);
                testMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        getSharedPreferences("pangview", MODE_PRIVATE).edit().putBoolean("test_mode_direct_view", isChecked).apply();
                        thirdAdapter.notifyDataSetChanged();
                    }
                });

                list.addHeaderView(headerView);

                View footerView = v.findViewById(R.id.footerButton);
                footerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If a pangview_debug folder exists on external storage, the user picks
                        // the folder and queuing happens in onActivityResult. Otherwise chapters
                        // go to the app cache folder right away, with the same queuing steps.
                        if (new File(Environment.getExternalStorageDirectory().toString() + "/pangview_debug").exists()) {
                            Intent intent = new Intent(MainActivity3.this, DirectoryChooser.class);
                            startActivityForResult(intent, 0);
                        } else {
                            List<TumblrItem> list = new ArrayList<TumblrItem>();
                            for (TumblrItem item : thirdDataList) {
                                getSharedPreferences("pangview", MODE_PRIVATE);
                                String path = getCacheDir().getAbsolutePath() + "/";
                                if (path == null) {
                                    return;
                                }
                                if (downloadList.contains(item)) {
                                    continue;
                                }
                                if (item.downloading == true) {
                                    item.downloading = false;
                                    item.downloadPath = path;
                                    list.add(item);
                                    ComicsDataModel.getInstance().addDownloadedItem(item.name);
                                }
                            }

                            if (list.size() > 0) {
                                Collections.sort(list, new Comparator<TumblrItem>() {

                                    @Override
                                    public int compare(TumblrItem item1, TumblrItem item2) {

                                        return item1.compareTo(item2);
                                    }
                                });
                                synchronized (mLock) {
                                    boolean need_start = false;
                                    if (downloadList.size() == 0) {
                                        need_start = true;
                                    }
                                    downloadList.addAll(list);
                                    if (need_start) {
                                        Message m = new Message();
                                        m.what = START_JSOUP_PARSER2;
                                        handler.sendMessage(m);
                                    }
                                }

                                thirdAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });


                list.setVisibility(View.VISIBLE);
                thirdAdapter = new BaseExpandableListAdapter() {
                    // Holds the group opened through a direct button, or -1 if none, so that at
                    // most one group stays open.
                    public int expanded = -1;
                    // The last link DownloadHtml fetched and its HTML, shared by all child views.
                    // A recycled WebView is reused only when its link equals mLink.
                    String mLink = "";
                    String mData = "";

                    @Override
                    public void notifyDataSetChanged() {
                        super.notifyDataSetChanged();
                    }

                    @Override
                    public int getGroupCount() {
                        return thirdDataList.size();
                    }

                    @Override
                    public int getChildrenCount(int groupPosition) {
                        // Each group has one child only while the test-mode switch exists and is
                        // checked.
                        if (testMode == null) {
                            return 0;
                        } else {
                            if (testMode.isChecked()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }

                    @Override
                    public Object getGroup(int groupPosition) {
                        return thirdDataList.get(groupPosition);
                    }

                    @Override
                    public Object getChild(int groupPosition, int childPosition) {
                        return thirdDataList.get(groupPosition).link;
                    }

                    @Override
                    public long getGroupId(int groupPosition) {
                        // Group 3 gets id 3000, and its child 0 also gets 3000; hasStableIds
                        // returns false.
                        return groupPosition * 1000;
                    }

                    @Override
                    public long getChildId(int groupPosition, int childPosition) {
                        return groupPosition * 1000 + childPosition;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return false;
                    }

                    @Override
                    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        ThirdViewHolder holder;
                        final ExpandableListView exList = (ExpandableListView) parent;

                        if (convertView == null) {
                            holder = new ThirdViewHolder();
                            holder.view = inflater.inflate(R.layout.simple_item_check, null);
                            holder.textView = (TextView) holder.view.findViewById(R.id.text);
                            holder.progressText = (TextView) holder.view.findViewById(R.id.progress);
                            holder.direct = (Button) holder.view.findViewById(R.id.direct);
                            holder.view.setTag(holder);
                        } else {
                            holder = (ThirdViewHolder) convertView.getTag();
                        }

                        final TumblrItem item = thirdDataList.get(groupPosition);
                        holder.textView.setText(item.name);

                        // The label follows this priority: archived, in progress per
                        // ComicsDataModel, queued in downloadList, selected by the user, and blank
                        // otherwise.
                        if (ComicsDataModel.getInstance().isComicItem(item.name + ".zip") == true) {
                            holder.progressText.setText("스크랩 완료");
                            holder.progressText.setTextColor(0xff3355ee);
                        } else if (ComicsDataModel.getInstance().isDownloadedItem(item.name) == true) {
                            holder.progressText.setTextColor(0xffff0000);
                            holder.progressText.setText("스크랩중");
                        } else if (downloadList.contains(item) == true) {
                            holder.progressText.setTextColor(0xffff0000);
                            holder.progressText.setText("스크랩중");
                        } else if (item.downloading == true) {
                            holder.progressText.setTextColor(0xffff0000);
                            holder.progressText.setText("선택됨");
                        } else {
                            holder.progressText.setTextColor(0xffff0000);
                            holder.progressText.setText("");
                        }
                        final ThirdViewHolder holder2 = holder;
                        holder.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isConnected() == false) {
                                    return;
                                }
                                if (holder2.progressText.getText().toString() == "") {
                                    holder2.progressText.setTextColor(0xffff0000);
                                    holder2.progressText.setText("선택됨");
                                    item.downloading = true;
                                } else if (holder2.progressText.getText().toString() == "선택됨") {
                                    holder2.progressText.setTextColor(0xffff0000);
                                    holder2.progressText.setText("");
                                    item.downloading = false;
                                }
                            }

                        });

                        // The direct button shows only in test mode, matching the one child that
                        // getChildrenCount gives.
                        if (testMode == null) {
                            holder.direct.setVisibility(View.GONE);
                        } else {
                            if (testMode.isChecked()) {
                                holder.direct.setVisibility(View.VISIBLE);
                            } else {
                                holder.direct.setVisibility(View.GONE);
                            }
                        }

                        holder.direct.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // If another group is open, closes it, opens this one and scrolls
                                // to it. Tapping the open group closes it; otherwise this group
                                // opens and is scrolled to. The scroll is posted so it runs after
                                // the expansion has been laid out.
                                if (groupPosition != expanded && expanded != -1) {
                                    exList.collapseGroup(expanded);
                                    exList.expandGroup(groupPosition);
                                    exList.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            exList.setSelectedGroup(groupPosition);
                                        }
                                    });
                                    expanded = groupPosition;
                                } else if (exList.isGroupExpanded(groupPosition)) {
                                    exList.collapseGroup(groupPosition);
                                    expanded = -1;
                                } else {
                                    exList.expandGroup(groupPosition);
                                    expanded = groupPosition;
                                    exList.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            exList.setSelectedGroup(groupPosition);
                                        }
                                    });
                                }
                            }

                        });
                        return holder.view;
                    }

                    @Override
                    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                        final String link = (String) getChild(groupPosition, childPosition);
                        // Fetches the chapter page off the UI thread and loads its
                        // div.entry-content HTML into the WebView; a failed fetch gives null. The
                        // WebView is held weakly, so a pending fetch does not keep a discarded
                        // view alive.
                        class DownloadHtml extends AsyncTask<String, Void, String> {

                            WeakReference<WebView> mWebViewRef;

                            DownloadHtml(WebView v) {
                                mWebViewRef = new WeakReference<WebView>(v);
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                Document doc = null;
                                try {
                                    Connection con = Jsoup.connect(params[0]).timeout(20 * 1000);
                                    doc = con.get();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                try {
                                    mLink = params[0];
                                    return doc.select("div.entry-content").toString();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    return null;
                                }

                            }

                            @Override
                            protected void onPostExecute(String data) {
                                mData = data;
                                if (mWebViewRef == null) {
                                    return;
                                }
                                WebView webview = mWebViewRef.get();
                                if (webview == null) {
                                    return;
                                }
                                // Below API 14 the encoding goes in its own argument; from 14 on
                                // it goes in the MIME type.
                                if (Build.VERSION.SDK_INT < 14) {
                                    webview.loadData(data, "text/html", "UTF-8");
                                } else {
                                    webview.loadData(data, "text/html; charset=UTF-8", null);
                                }
                            }
                        }
                        WebView webView;
                        // A fresh or mismatched view gets a new WebView with zoom, wide viewport
                        // and JavaScript enabled, and its own fetch.
                        if (convertView == null) {
                            webView = new WebView(parent.getContext());
                            DownloadHtml dh = new DownloadHtml(webView);
                            dh.execute(link);
                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.getSettings().setUseWideViewPort(true);
                            webView.getSettings().setBuiltInZoomControls(true);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setSupportZoom(true);
                        } else {
                            if (mLink.equals(link) == false) {
                                webView = new WebView(parent.getContext());
                                DownloadHtml dh = new DownloadHtml(webView);
                                dh.execute(link);
                                webView.getSettings().setLoadWithOverviewMode(true);
                                webView.getSettings().setUseWideViewPort(true);
                                webView.getSettings().setBuiltInZoomControls(true);
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setSupportZoom(true);
                            } else {
                                webView = (WebView) convertView;
                                if (Build.VERSION.SDK_INT < 14) {
                                    webView.loadData(mData, "text/html", "UTF-8");
                                } else {
                                    webView.loadData(mData, "text/html; charset=UTF-8", null);
                                }
                            }

                        }

                        return webView;
                    }

                    @Override
                    public boolean isChildSelectable(int groupPosition, int childPosition) {

                        // Children are not selectable, so taps go to the WebView itself.
                        return false;
                    }

                };
                list.setAdapter(thirdAdapter);

            }
            ((ViewPager) pager).addView(v, position);
            return v;
        }

        /**
         * Removes the page's view from the pager, the counterpart of the addView in
         * instantiateItem.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {

            return v == o;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * The pager keeps no state: this returns null, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
