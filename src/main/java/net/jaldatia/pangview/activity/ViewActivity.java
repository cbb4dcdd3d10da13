/*
 * Shows the pages of a comic archive one at a time and moves on to the next archive in the list
 * when the last page is passed. Setup runs after the layout is attached: it reads the path, page
 * and load type from saved state or the launching intent, opens the archive through loadComics,
 * and queues background preloads of pages ahead. Every page change ends in loadComics(int,
 * boolean), which records progress in ComicsDataModel, posts a PageChangedEvent on the app bus,
 * and either draws a cached bitmap at once or starts a LoadAsyncTask whose bitmap returns through
 * onResult. Bus subscribers let other components turn or jump pages, and each ignores events
 * stamped with this class's own TAG so its own posts don't loop back. A sliding panel holds the
 * title, bookmark button and page indicator, and its callbacks fade arrows and toggle the
 * fullscreen flag.
 */
package net.jaldatia.pangview.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.io.File;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.decompress.ArchiveFactory;
import net.jaldatia.pangview.decompress.IComicsFormat;
import net.jaldatia.pangview.event.PageChangedEvent;
import net.jaldatia.pangview.event.PageLoadRequestEvent;
import net.jaldatia.pangview.event.SettingChangeEvent;
import net.jaldatia.pangview.fragment.ComicsViewFragment;
import net.jaldatia.pangview.model.BookmarkData;
import net.jaldatia.pangview.model.ComicsData;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.utils.LoadAsyncTask;
import net.jaldatia.pangview.utils.PangViewUtils;

/**
 * Receives decoded pages from LoadAsyncTask through onResult; posts and subscribes on the shared
 * Otto bus from PangView.
 */
public class ViewActivity extends AppCompatActivity implements LoadAsyncTask.LoadAsyncTaskCallback {
    private static final String TAG = "ViewActivity";
    /**
     * Only BY_INDEX makes onBackPressed write the page back to ComicsDataModel.
     * onSaveInstanceState always stores BY_FILE_NAME, so an activity rebuilt from saved state
     * skips that write.
     */
    public enum LOAD_TYPE {BY_INDEX, BY_FILE_NAME}
    private LOAD_TYPE mLoadType = LOAD_TYPE.BY_INDEX;
    private Unbinder unbind;

    @BindView(R.id.dragView)
    View mDragView;

    @BindView(R.id.arrow)
    ImageView mArrow;

    @BindView(R.id.arrow_down)
    ImageView mArrowDown;

    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mSlidingLayout;

    @BindView(R.id.bookmark)
    View mBookmark;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.progress)
    View mProgress;

    private String mName = "";
    private String mCurrent = "";
    /**
     * Holds a negative placeholder until the intent or saved state supplies a page; loadComics
     * clamps any negative page to 0.
     */
    private int mPage = -100;
    /**
     * The archive open for mCurrent, or null when none is open yet or opening failed.
     * loadingNextComics destroys and nulls it so that the next loadComics call opens the new path.
     */
    IComicsFormat mZipComic = null;

    /**
     * Set the first time a key arrives while a wired headset is on. From then on dispatchKeyEvent
     * passes every key to the system, so volume keys stop turning pages for the rest of this
     * instance.
     */
    private boolean mEarphoneNoti = false;

    /**
     * Looked up inside the runnable posted in onCreate, so it is null until that runnable has run.
     */
    ComicsViewFragment mComicFragment;
    /**
     * refreshKeyboardLayout restarts the activity only while this is true.
     */
    boolean mShowKeyboard = false;

    private boolean mIsShowStatusBar;

    @BindView(R.id.toast)
    CardView mToast;

    @BindView(R.id.page)
    TextView mTextView;

    /**
     * Starts from the "show_toast" preference, defaulting to true, and follows later
     * SettingChangeEvents. When false, showToast hides the page card instead of fading it out.
     */
    private boolean mIsShownToast;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_view);

        unbind = ButterKnife.bind(this);
        PangView.getInstance().getBus().register(this);

        // Setup is posted to the sliding layout, so it runs after onCreate returns and the content
        // view is attached. The fragment lookup and every step below rely on that order.
        mSlidingLayout.post(new Runnable() {
            @Override
            public void run() {
                showTutorial();
                setUpArrow();

                mComicFragment = (ComicsViewFragment) getSupportFragmentManager().findFragmentById(R.id.comicsfragment);

                // The two calls differ only in the flag, which tells the data model whether this
                // is a restore from saved state.
                if (savedInstanceState != null) {
                    ComicsDataModel.getInstance(true);
                } else {
                    ComicsDataModel.getInstance(false);
                }

                if (savedInstanceState != null) {
                    mLoadType = LOAD_TYPE.valueOf(savedInstanceState.getString("LOAD_TYPE"));

                    mCurrent = savedInstanceState.getString("FILE_NAME");
                    // A path shorter than five characters is rejected and the activity closes;
                    // "a.zip" is exactly five and passes.
                    if (TextUtils.isEmpty(mCurrent) || mCurrent.length() < 5) {
                        finish();
                        return;
                    }

                    mPage = savedInstanceState.getInt("PAGE_INDEX", 0);
                    // Keeps the text after the last '/': "/sdcard/comics/Vol1.zip" gives
                    // "Vol1.zip" and the title "Vol1". A path without '/' gives lastIndexOf -1, so
                    // the whole path is kept.
                    mName = mCurrent.substring(mCurrent.lastIndexOf("/") + 1, mCurrent.length());
                    mTitle.setText(mName.replace(".zip", ""));
                } else {
                    // The launching intent supplies LOAD_TYPE and FILE_NAME; PAGE_INDEX defaults
                    // to 0.
                    mLoadType = LOAD_TYPE.valueOf(getIntent().getStringExtra("LOAD_TYPE"));

                    mCurrent = getIntent().getStringExtra("FILE_NAME");

                    mPage = getIntent().getIntExtra("PAGE_INDEX", 0);

                    mName = mCurrent.substring(mCurrent.lastIndexOf("/") + 1, mCurrent.length());
                    mTitle.setText(mName.replace(".zip", ""));
                }

                // Opens the archive if needed and shows the page; if opening fails, mZipComic
                // stays null and the check below closes the activity.
                loadComics(mPage);

                if (mZipComic == null) {
                    finish();
                    return;
                }

                SharedPreferences prefs = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);

                mIsShownToast = prefs.getBoolean("show_toast", true);

                // mName, mCurrent and mPage are read when Add is pressed, not when the dialog
                // opens, so the bookmark records the page on screen at that moment.
                mBookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewActivity.this);

                        alertDialog.setTitle(R.string.description);

                        final EditText edit = new EditText(ViewActivity.this);
                        alertDialog.setView(edit);

                        alertDialog.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                BookmarkData data = new BookmarkData();
                                data.setName(mName.replace(".zip", ""));
                                data.setPath(mCurrent);
                                data.setPage(mPage);
                                data.setDescription(edit.getText() == null ? "" : edit.getText().toString());

                                ComicsDataModel.getInstance().addBookmark(data);

                                Toast.makeText(ViewActivity.this, R.string.done, Toast.LENGTH_LONG).show();

                                dialog.dismiss();
                            }
                        });

                        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Canceled.
                                dialog.dismiss();
                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();
                    }
                });

                mIsShowStatusBar = prefs.getBoolean("show_statusbar", false);

                // Preloads run on one background thread, so they decode one at a time in post
                // order. mHandler is static and replaced by each new instance; each instance quits
                // its own thread in onDestroy.
                mHandlerThread = new HandlerThread("preloaded");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());

                if (mZipComic == null) {
                    finish();
                    return;
                }

                // Queues the pages two and three ahead, because loadComics is about to show the
                // next page. With 10 pages at page 0, page 3 is posted before page 2, so the
                // single preload thread decodes page 3 first.
                if (mZipComic.getLength() >= mPage + 2) {
                    try {
                        if (mZipComic.getLength() >= mPage + 3) {
                            loadComicsPreloaded(mCurrent, mPage + 3);
                        }

                        loadComicsPreloaded(mCurrent, mPage + 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs before the runnable posted in onCreate, so the archive opened here is reused when that
     * runnable calls loadComics again, since loadComics opens an archive only while mZipComic is
     * null.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        ComicsDataModel.getInstance(true);
        mLoadType = LOAD_TYPE.valueOf(savedInstanceState.getString("LOAD_TYPE"));

        mCurrent = savedInstanceState.getString("FILE_NAME");
        if (TextUtils.isEmpty(mCurrent) || mCurrent.length() < 5) {
            finish();
            return;
        }

        mPage = savedInstanceState.getInt("PAGE_INDEX", 0);
        mName = mCurrent.substring(mCurrent.lastIndexOf("/") + 1, mCurrent.length());
        mTitle.setText(mName.replace(".zip", ""));

        loadComics(mPage);

        if (mZipComic == null) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        // Always BY_FILE_NAME, whatever the original load type was, so a recreated activity won't
        // write progress on back.
        savedInstanceState.putString("LOAD_TYPE", LOAD_TYPE.BY_FILE_NAME.name());
        savedInstanceState.putString("FILE_NAME", mCurrent);
        savedInstanceState.putInt("PAGE_INDEX", mPage);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * On PREV at page 0, the toast shows and page 0 is redrawn as a backward move. On NEXT at the
     * last page, control passes to the next archive; otherwise pages two and three ahead are
     * preloaded and page mPage+1 is shown. Example: with 5 pages at page 4, 5-1 <= 4, so
     * loadingNextComics runs.
     */
    @SuppressLint("NewApi")
    public void loadComics(final Constants.Direction dir) {
        if (mZipComic == null) {
            return;
        }

        Log.e("", " loadComics(Direction dir) : " + dir.toString());

        if (dir == Constants.Direction.PREV) {
            if (mPage == 0) {
                showToast(getString(R.string.first_page), 3000);
                loadComics(mPage, true);
            } else {
                loadComicsPreviousPage(mPage - 1);
            }
        } else {
            if (mZipComic.getLength() - 1 <= mPage) {
                if (!loadingNextComics()) {
                    showToast(getString(R.string.last_page), 3000);
                }
            } else {
                if (mZipComic.getLength() >= mPage + 2) {
                    try {
                        if (mZipComic.getLength() >= mPage + 3) {
                            loadComicsPreloaded(mCurrent, mPage + 3);
                        }

                        loadComicsPreloaded(mCurrent, mPage + 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadComics(mPage + 1);
            }
        }
    }

    /**
     * Returns false when ComicsDataModel has no item after mCurrent, and the caller then shows the
     * last-page toast. Otherwise it swaps in the next archive's name and path at page 0. Nulling
     * mZipComic first is what makes loadComics(0) open the new file.
     */
    private boolean loadingNextComics() {
        Log.e("", "loadingNextComics()");

        ComicsData nextItem = ComicsDataModel.getInstance().getNextItem(mCurrent);

        if (nextItem == null) {
            return false;
        } else {
            mZipComic.destroy();
            mZipComic = null;

            mPage = 0;

            mName = nextItem.getName();
            mTitle.setText(mName.replace(".zip", ""));
            mCurrent = nextItem.getPath();

            loadComics(0);

            showToast(mTitle.getText().toString(), 2000);

            return true;
        }
    }

    /**
     * Decodes a page on the preload thread only to warm the archive. The bitmap is discarded and
     * any failure is swallowed. RAR archives get no preloads.
     */
    private void loadComicsPreloaded(final String filePath, final int page) {
        if (IComicsFormat.Type.RAR == mZipComic.getType()) {
            //Do not support preloaded for RAR type
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filePath == null || filePath.length() == 0) {
                    return;
                }

                // Read when the task runs, not when it was posted, so after a switch to another
                // archive the page is decoded from whatever archive mZipComic then holds.
                if (mZipComic == null) {
                    return;
                }

                try {
                    mZipComic.getScreen(page);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The one path that changes the shown page. It updates progress, opens the archive lazily,
     * posts the PageChangedEvent before the image is ready, picks the indicator text, then draws
     * from cache or loads in the background. fromPrevious is passed through to the fragment.
     */
    @SuppressLint("DefaultLocale")
    private void loadComics(final int page, final boolean fromPrevious) {
        int current = page;

        if (page < 0) {
            current = 0;
        }

        // Progress is recorded before the archive is opened, so it is written even when opening
        // fails.
        ComicsDataModel.getInstance().updateItem(mCurrent, current);

        if (mZipComic == null) {
            // A path shorter than four characters, or a file that no format opens, leaves
            // mZipComic null, and callers finish the activity on that.
            if(mCurrent.length() < 4) {
                return;
            }

            mZipComic = ArchiveFactory.getArchive(mCurrent);
            if (mZipComic == null) {
                return;
            }
        }

        PageChangedEvent event = new PageChangedEvent(TAG);
        event.mTitle = mName;
        event.mCurrentPage = current;
        event.mCurrentFile = mCurrent;
        // The highest page index, one less than the page count.
        event.mMaxPage = mZipComic.getLength() - 1;
        PangView.getInstance().getBus().post(event);

        mPage = current;

        // A page at or past getLastIndex is not drawn here; loadComics(NEXT) decides what follows,
        // and this call returns.
        if(mPage >= mZipComic.getLastIndex()) {
            loadComics(Constants.Direction.NEXT);

            return;
        } else if(mPage == 0) {
            showToast(getString(R.string.first_page), 3000);
        } else if(mZipComic.getLength() - 1 < mPage) {
            showToast(getString(R.string.last_page), 3000);
        } else {
            // Shows one-based numbering: index 4 of 12 pages reads "5 / 12" in black, with the
            // 1000 code.
            showToast(String.format("%d / %d", mPage + 1, mZipComic.getLength()), 1000);
        }

        // A cached page is drawn synchronously. A null bitmap skips ahead while pages remain
        // before getLastIndex; otherwise the file is reported as wrong and the activity closes.
        if(mZipComic.isCached(current)) {
            Bitmap comicsBitmap = mZipComic.getScreen(current);
            if (comicsBitmap == null) {
                if(mPage < mZipComic.getLastIndex()) {
                    loadComics(Constants.Direction.NEXT);
                } else {
                    Toast.makeText(this, R.string.wrong_file, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                SharedPreferences prefs = getSharedPreferences("pangview", MODE_PRIVATE);
                // Stores the open archive's path under "current" each time a page is actually
                // drawn.
                prefs.edit().putString("current", mCurrent).apply();

                try {
                    mComicFragment.setComicsImage(comicsBitmap, fromPrevious);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The progress view stays up until onResult hides it.
            mProgress.setVisibility(View.VISIBLE);

            if(mAsyncTask != null) {
                // Any earlier task is cancelled first, so rapid page turns leave only the newest
                // request held in mAsyncTask.
                mAsyncTask.cancel(true);
            }

            mAsyncTask = new LoadAsyncTask();
            mAsyncTask.setData(current, mZipComic, this, fromPrevious);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("NewApi")
    private void loadComics(final int current) {
        loadComics(current, false);
    }

    private void loadComicsPreviousPage(final int current) {
        loadComics(current, true);
    }

    /**
     * The first back press only collapses an expanded panel. Only a back press with the panel not
     * expanded clears the cache directory, saves progress for BY_INDEX launches and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // new File(cacheDir, ".") names the cache directory itself, so everything under it is
            // deleted recursively.
            DeleteDir(getCacheDir(), ".");

            if(mLoadType == LOAD_TYPE.BY_INDEX) {
                ComicsDataModel.getInstance().updateItem(mCurrent, mPage);
            }

            super.onBackPressed();
        }
    }

    LoadAsyncTask mAsyncTask;
    /**
     * Closes this instance and starts the same intent again with animations off; it is called when
     * the panel collapses.
     */
    void refreshKeyboardLayout() {
        if (mShowKeyboard) {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();

            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    /**
     * Depth first: files and subdirectories go before the directory itself, because File.delete
     * does not remove a directory that still has entries. Failed deletes are ignored.
     */
    private void DeleteDir(File dirfile, String dirName) {
        File oldFile = new File(dirfile, dirName);

        if (!oldFile.exists()) return;

        File[] files = oldFile.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                DeleteDir(f.getAbsolutePath());
            } else {
                Log.d("", "delete : " + f.getAbsolutePath());
                f.delete();
            }
        }

        oldFile.delete();
    }

    /**
     * The recursive step of DeleteDir, taking an absolute path instead of a parent and child name.
     */
    private void DeleteDir(String dirName) {
        File oldFile = new File(dirName);

        if (!oldFile.exists()) return;

        File[] files = oldFile.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                DeleteDir(f.getAbsolutePath());
            } else {
                Log.d("", "delete : " + f.getAbsolutePath());
                f.delete();
            }
        }

        oldFile.delete();
    }

    private static Handler mHandler;
    /**
     * Owned by this instance and quit in onDestroy; mHandler posts onto its looper.
     */
    private HandlerThread mHandlerThread;


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandlerThread != null) {
            // Quitting drops preloads still queued, before the archive they would read is
            // destroyed just below.
            mHandlerThread.quit();
        }

        if (mZipComic != null) {
            mZipComic.destroy();
            mZipComic = null;
        }

        try {
            // No load task was started when every page came from the cache.
            if (mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
            PangView.getInstance().getBus().unregister(this);
            unbind.unbind();
        } catch (Exception e) {
        }
        mAsyncTask = null;
    }

    /**
     * The duration value is only a style code: 3000 and 2000 give red text, and anything else
     * gives black. The fade always lasts 1000 ms. While the panel is expanded, the card stays
     * fully shown and never fades.
     */
    private void showToast(final String text, final int duration) {
        mTextView.setText(text);

        if (duration == 3000) {
            mTextView.setTextColor(Color.RED);
        } else if (duration == 2000) {
            mTextView.setTextColor(Color.RED);
        } else {
            mTextView.setTextColor(Color.BLACK);
        }

        if(mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mToast.setAlpha(1.0f);

            return;
        }

        // With toasts turned off, the text is still updated but the card is hidden.
        if (!mIsShownToast) {
            mToast.setAlpha(0);

            return;
        }

        mTextView.setText(text);

        if (duration == 3000) {
            mTextView.setTextColor(Color.RED);
        } else if (duration == 2000) {
            mTextView.setTextColor(Color.RED);
        } else {
            mTextView.setTextColor(Color.BLACK);
        }

        mToast.clearAnimation();
        mToast.setAlpha(1.0f);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                if (interpolatedTime < 0.7f) {
                    return;
                }

                // Alpha holds at 1 until interpolated time 0.7, then falls linearly to 0 at 1.0;
                // at 0.85 it is 1 - 0.15*10/3 = 0.5. With AccelerateInterpolator(2), interpolated
                // time is t^4, so fading starts about 915 ms into the 1000.
                mToast.setAlpha(1 - (interpolatedTime - 0.7f) * 1.0f * 10 / 3);
            }
        };

        anim.setDuration(1000);
        anim.setInterpolator(new AccelerateInterpolator(2));
        mToast.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The "load_volume_key" preference is read on every key event. While it is set, volume down
     * moves forward and volume up moves back, acting only on key release. Both press and release
     * are consumed, so the system volume doesn't change.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent e) {
        SharedPreferences prefs = getSharedPreferences("pangview", MODE_PRIVATE);


        if (prefs.getBoolean("load_volume_key", true)) {

            if (mEarphoneNoti) {
                return super.dispatchKeyEvent(e);
            }

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Warns once when a wired headset is on; the key that triggered the warning is still
            // handled as a page turn.
            if (audioManager.isWiredHeadsetOn()) {
                if (!mEarphoneNoti) {
                    Toast.makeText(this, "이어폰 볼륨을 줄이시려면 설정3 > Volume key를 Uncheck 하세요", Toast.LENGTH_LONG).show();
                    mEarphoneNoti = true;
                }
            }

            int action = e.getAction();
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_UP) {
                        mComicFragment.move(false);
                    }

                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_UP) {
                        mComicFragment.move(true);
                    }

                    return true;
            }
        }

        return super.dispatchKeyEvent(e);
    }

    @Override
    protected void onStart() {
        super.onStart();

        PangViewUtils.checkPassword(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * For the first three views (stored count 0, 1, 2), the panel opens at 350 dp and, after 3 s,
     * shrinks to 30 dp over 1 s while the arrows crossfade. The count is raised before the
     * animation runs, so it counts views rather than finished tutorials.
     */
    private void showTutorial() {
        SharedPreferences prefs = getSharedPreferences("pangview", MODE_PRIVATE);
        int count = prefs.getInt("view_activity_first_", 0);

        final int tutorialHeight = (int) (350 * getResources().getDisplayMetrics().density);
        final int collapsedHeight = (int) (30 * getResources().getDisplayMetrics().density);

        if (count < 3) {
            mArrow.setAlpha(0.0f);
            mArrowDown.setAlpha(1.0f);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("view_activity_first_", ++count).apply();

            mSlidingLayout.setPanelHeight(tutorialHeight);

            mSlidingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Animation anim = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // Height moves linearly from tutorialHeight down to
                                // collapsedHeight. At density 2 that is 700 px down to 60 px, and
                                // halfway it is 60 + 640*0.5 = 380 px.
                                mSlidingLayout.setPanelHeight(collapsedHeight + (int) ((tutorialHeight - collapsedHeight) * (1.0f - interpolatedTime)));
                                mArrow.setAlpha(interpolatedTime * 1.0f);
                                mArrowDown.setAlpha(1 - (interpolatedTime * 1.0f));
                            }
                        };

                        anim.setDuration(1000);
                        mSlidingLayout.startAnimation(anim);
                    } catch (Exception e) {
                    }
                }
            }, 3000);
        } else {
            mArrow.setAlpha(1.0f);
            mArrowDown.setAlpha(0.0f);
            mSlidingLayout.setPanelHeight(collapsedHeight);
        }
    }

    /**
     * The arrow toggles between EXPANDED and COLLAPSED only, and a tap during any other panel
     * state does nothing. The drag view gets no click handler.
     */
    private void setUpArrow() {
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if(mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });

        mDragView.setOnClickListener(null);

        mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Below 0.45 only the up arrow shows and above 0.55 only the down arrow; in
                // between they crossfade over that 0.1 band, so offset 0.5 gives each 0.5. The
                // pre-Honeycomb branch uses ImageView's 0–255 int alpha and fades across the whole
                // offset instead.
                if(slideOffset < 0.45f) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        mArrow.setAlpha(255);
                        mArrowDown.setAlpha(0);
                    } else {
                        mArrow.setAlpha(1.0f);
                        mArrowDown.setAlpha(0.0f);
                    }
                } else if(slideOffset > 0.55f) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        mArrow.setAlpha(0);
                        mArrowDown.setAlpha(255);
                    } else {
                        mArrow.setAlpha(0.0f);
                        mArrowDown.setAlpha(1.0f);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        mArrow.setAlpha(255 - (int) (slideOffset * 255));
                        mArrowDown.setAlpha((int) (slideOffset * 255));

                    } else {
                        mArrow.setAlpha(1 - (slideOffset - 0.45f) * 10.0f);
                        mArrowDown.setAlpha((slideOffset - 0.45f) * 10.0f);
                    }
                }
            }


            // Unless the status bar is set to always show, collapsing drops
            // FLAG_FORCE_NOT_FULLSCREEN. The bookmark fades out and is then set GONE so it takes
            // no taps, the page card fades, and a keyboard relayout is considered.
            @Override
            public void onPanelCollapsed(View panel) {
                if (!mIsShowStatusBar) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mArrow.setAlpha(255);
                    mArrowDown.setAlpha(0);
                } else {
                    mArrow.setAlpha(1.0f);
                    mArrowDown.setAlpha(0.0f);
                }

                mBookmark.clearAnimation();
                mBookmark.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (ViewActivity.this.mBookmark != null) {
                            mBookmark.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();

                mToast.animate().alpha(0).setDuration(500).start();

                refreshKeyboardLayout();
            }

            // The bookmark is made visible before it fades in. Its new listener, with an empty
            // onAnimationEnd, replaces the collapse listener, so a fade-out cut short here won't
            // later set it GONE.
            @Override
            public void onPanelExpanded(View panel) {
                if (!mIsShowStatusBar) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mArrow.setAlpha(0);
                    mArrowDown.setAlpha(255);
                } else {
                    mArrow.setAlpha(0.0f);
                    mArrowDown.setAlpha(1.0f);
                }
                mBookmark.setVisibility(View.VISIBLE);
                mBookmark.clearAnimation();
                mBookmark.animate().alpha(1).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();

                mToast.animate().alpha(1).setDuration(500).start();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    private void loadNext() {
        loadComics(Constants.Direction.NEXT);
    }

    private void loadPrevious() {
        loadComics(Constants.Direction.PREV);
    }

    /**
     * Page-turn requests from other components; those stamped with this class's TAG are ignored.
     */
    @Subscribe
    public void pageChange(final PageLoadRequestEvent event) {
        if (TAG.equals(event.mOrigin)) {
            return;
        }

        switch (event.mDirection) {
            case NEXT:
                loadNext();

                break;
            case PREV:
                loadPrevious();

                break;
            default:
                Log.d(TAG, "Unknown Type " + event.toString());
                break;
        }
    }

    /**
     * An event from "SettingFirstFragment" always loads its page. Any other foreign event loads
     * only when mCurrentPage holds a value rather than EVENT_MEMBER_FIELD_NOT_USED. Own events are
     * skipped because loadComics posts them.
     */
    @Subscribe
    public void pageChanged(final PageChangedEvent event) {
        if (event.mOrigin.equals(TAG)) {
            return;
        }

        if (event.mOrigin.equals("SettingFirstFragment")) {
            loadComics(event.mCurrentPage);
        }

        if (event.mCurrentPage != Constants.EVENT_MEMBER_FIELD_NOT_USED) {
            loadComics(event.mCurrentPage);
        }
    }

    /**
     * Updates the cached flags so changes take effect without reading preferences again; other
     * keys are ignored.
     */
    @Subscribe
    public void settingChanged(final SettingChangeEvent event) {
        if (event.mOrigin.equals(TAG)) {
            return;
        }

        if ("show_statusbar".equals(event.mKey)) {
            mIsShowStatusBar = event.mBooleanValue;
        }

        if ("show_toast".equals(event.mKey)) {
            mIsShownToast = event.mBooleanValue;
        }
    }

    /**
     * Gets the bitmap a LoadAsyncTask decoded for the page that loadComics already stored in
     * mPage. A null bitmap is handled as in the cached path; otherwise progress is stored and
     * announced, the image is drawn and the progress view is hidden. Exceptions here are
     * swallowed.
     */
    @Override
    public void onResult(Bitmap bits, boolean isPrevious) {
        if(bits == null) {
            if(mPage < mZipComic.getLastIndex()) {
                loadComics(Constants.Direction.NEXT);
            } else {
                Toast.makeText(this, R.string.wrong_file, Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            try {
                SharedPreferences prefs = getSharedPreferences("pangview", MODE_PRIVATE);
                prefs.edit().putString("current", mCurrent).apply();
                PageChangedEvent event = new PageChangedEvent(TAG);
                event.mTitle = mName;
                event.mCurrentFile = mCurrent;
                event.mCurrentPage = mPage;
                event.mMaxPage = mZipComic.getLength() - 1;
                PangView.getInstance().getBus().post(event);
                mComicFragment.setComicsImage(bits, isPrevious);
                mProgress.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    }
}
