/*
 * Lets the user browse the device file system, tick supported comic archives and add them to the
 * shared ComicsDataModel. onCreateView picks the internal and removable storage roots, restores
 * the last loading path from preferences and lists it through fill, which rebuilds the adapter
 * items. The path buttons and the adapter's directory callback all move mCurrentDir and call fill
 * again. The Add button starts FileAddProgressDialog, which reads the checked rows from the same
 * adapter, opens each archive off the UI thread to read its page count, and passes the remaining
 * paths and counts to the model.
 */
package net.jaldatia.pangview.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.adapter.FileArrayAdapter;
import net.jaldatia.pangview.decompress.ArchiveFactory;
import net.jaldatia.pangview.decompress.IComicsFormat;
import net.jaldatia.pangview.listener.OnDirectoryClickListener;
import net.jaldatia.pangview.model.ComicsDataModel;
import net.jaldatia.pangview.model.DirectoryItem;
import net.jaldatia.pangview.model.FileItem;
import net.jaldatia.pangview.utils.PangViewUtils;

public class FileFragment extends Fragment implements OnDirectoryClickListener {
    /**
     * Fixed mount points tried in this order by getMicroSDCardDirectory; the first that exists is
     * taken as the removable card root.
     */
    static final String[] mCandidates = {
            "/storage/sdcard1",
            "/storage/extsdcard",
            "/storage/extSdCard",
            "/storage/sdcard0/external_sdcard",
            "/mnt/extsdcard",
            "/mnt/sdcard/external_sd",
            "/mnt/external_sd",
            "/mnt/media_rw/sdcard1",
            "/removable/microsd",
            "/mnt/emmc",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
            "/data/sdext",
            "/data/sdext2",
            "/data/sdext3",
            "/data/sdext4"
    };
    @BindView(R.id.path)
    TextView mPath;
    @BindView(R.id.sdcard)
    Button mSdcard;
    @BindView(R.id.add)
    Button mAdd;
    @BindView(R.id.selectAll)
    Button mSelectAll;
    @BindView(R.id.list)
    ListView mListView;
    /**
     * Holds the bindings made in onCreateView; they are released in onDestroyView, after which
     * every bound view field is null.
     */
    private Unbinder unbind;
    /**
     * Directory currently listed; every navigation path assigns it, calls fill and shows its
     * absolute path in mPath.
     */
    private File mCurrentDir;

    /**
     * Set in onCreateView to the shared external storage root; while empty or null,
     * moveInternalStorage does nothing.
     */
    private String mInternalStoragePath = "";
    /**
     * Removable card root, left empty when none is found, in which case moveSdCard returns at
     * once.
     */
    private String mSdCardPath = "";

    private FileArrayAdapter mAdapter;
    /**
     * Tap count for the hidden counter in moveInternalStorage; it lives only as long as this
     * fragment instance, while the flag it leads to is kept in preferences.
     */
    private int mHidden;

    /**
     * Moves the listing to the external storage root, then runs the hidden tap counter stored in
     * the "pangview" preferences.
     */
    @OnClick(R.id.internal)
    void moveInternalStorage() {
        if (mInternalStoragePath == null || mInternalStoragePath.isEmpty()) return;

        mCurrentDir = new File(mInternalStoragePath);
        fill(mCurrentDir);
        mPath.setText(mCurrentDir.getAbsolutePath());

        SharedPreferences prefs = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);

        // Hidden counter: after repeated taps the SCRAP_new flag is set and the activity closes
        if (prefs.getBoolean("SCRAP_new", false) == false) {
            // Worked count: mHidden starts at 0, taps 1 to 20 raise it to 20, and the 21st tap
            // sets the flag; once the flag is true the counter is no longer touched.
            if (mHidden != 20)
                mHidden++;
            else if (mHidden == 20) {
                prefs.edit().putBoolean("SCRAP_new", true).apply();
                // getActivity returns null once the fragment is detached, so finish is called only
                // while it is attached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Moves the listing to the removable card root chosen in onCreateView.
     */
    @OnClick(R.id.sdcard)
    void moveSdCard() {
        if (mSdCardPath == null || mSdCardPath.isEmpty()) return;

        mCurrentDir = new File(mSdCardPath);
        fill(mCurrentDir);
        mPath.setText(mCurrentDir.getAbsolutePath());
    }

    /**
     * Sets the host activity's title; by this callback the activity exists, so getActivity is not
     * null here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.add_file);
    }

    /**
     * Bindings are released before the view is torn down; nothing may touch the bound fields after
     * this, as they are null.
     */
    @Override
    public void onDestroyView() {
        unbind.unbind();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_file_chooser, null);

        // Binding must come before every use of mPath, mSdcard, mListView and the buttons below.
        unbind = ButterKnife.bind(this, v);

        // Fixed candidates are tried first; if none exists, the second app-specific files
        // directory from ContextCompat is taken as the card and trimmed to its volume root. The
        // sdcard button stays visible when a candidate matched, and it is hidden when no second
        // volume is reported, the trimmed path is empty, the folder is missing or the lookup
        // throws.
        mSdCardPath = getMicroSDCardDirectory();
        if (mSdCardPath.isEmpty()) {
            File[] files = ContextCompat.getExternalFilesDirs(getActivity(), null);
            try {
                // Exactly two entries are read as one primary and one secondary volume; with any
                // other number the button is hidden and mSdCardPath stays empty.
                if (files.length == 2) {
                    mSdCardPath = files[1].getAbsolutePath();
                    // Cutting the app-specific suffix leaves the volume root, e.g.
                    // "/storage/1A2B-3C4D/Android/data/net.jaldatia.pangview/files" becomes
                    // "/storage/1A2B-3C4D".
                    mSdCardPath = mSdCardPath.replace("/Android/data/net.jaldatia.pangview/files", "");
                    if (mSdCardPath == null || mSdCardPath.isEmpty()) {
                        mSdcard.setVisibility(View.GONE);
                    } else {
                        File dir = new File(mSdCardPath);
                        // mSdCardPath keeps the trimmed value even when the folder is missing;
                        // only the button is hidden, so moveSdCard cannot be reached through it.
                        if (!dir.exists())
                            mSdcard.setVisibility(View.GONE);
                    }
                } else {
                    mSdcard.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSdcard.setVisibility(View.GONE);
            }
        }

        mInternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        SharedPreferences prefs = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
        // Starts at the saved LOADING_PATH; with none saved it uses the external storage root when
        // that is readable, else "/".
        String path = prefs.getString("LOADING_PATH", PangViewUtils.isExternalStorageReadable() ? Environment.getExternalStorageDirectory().toString() : "/");

        mAdapter = new FileArrayAdapter();
        mListView.setAdapter(mAdapter);
        // Taps on directory rows come back through clicked, which lists the tapped path.
        mAdapter.setOnDirectoryClickListener(this);

        mCurrentDir = new File(path);
        mPath.setText(mCurrentDir.getAbsolutePath());
        // fill writes into mAdapter, so the adapter must be created and attached first.
        fill(mCurrentDir);

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made on each tap, since an AsyncTask instance can be executed only
                // once.
                new FileAddProgressDialog(getActivity()).execute();
            }
        });

        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticks only rows whose path has a supported type; other rows keep their state,
                // and the list is redrawn once at the end.
                int count = mAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (PangViewUtils.isSupportedType(mAdapter.getItem(i).getPath())) {
                        mAdapter.getItem(i).setCheck(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        return v;
    }

    /**
     * Rebuilds the adapter from the children of f: directories with their child count, files with
     * their size in bytes, each with a locale date-time of its last change. Directories and files
     * are sorted apart in their natural order and joined with directories first. A ".." row
     * pointing at the parent goes on top unless f is the root "/".
     */
    private void fill(File f) {
        File[] dirs = f.listFiles();
        List<FileItem> addDirs = new ArrayList<>();
        List<FileItem> addFiles = new ArrayList<>();
        try {
            // listFiles returns null when f cannot be listed; the loop then throws, the empty
            // catch swallows it, and only the parent row is shown. An exception midway keeps the
            // rows already collected.
            for (File file : dirs) {
                Date lastModDate = new Date(file.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    // A child directory that cannot be listed counts as 0; exactly one child reads
                    // "1 item", any other count "N items".
                    int childCount = children != null ? children.length : 0;
                    String num_item = String.valueOf(childCount);
                    if (childCount == 1)
                        num_item = num_item + " item";
                    else
                        num_item = num_item + " items";
                    addDirs.add(new DirectoryItem(file.getName(), num_item, date_modify, file.getAbsolutePath()));
                } else {
                    addFiles.add(new FileItem(file.getName(), file.length() + " Byte", date_modify, file.getAbsolutePath()));
                }
            }
        } catch (Exception e) {
        }
        Collections.sort(addDirs);
        Collections.sort(addFiles);
        addDirs.addAll(addFiles);
        if (!f.getPath().equals("/")) {
            // The parent path becomes the ".." target, so moving up goes through the same clicked
            // callback as moving down.
            addDirs.add(0, new DirectoryItem("..", "Parent Directory", "", f.getParent()));
        }

        mAdapter.setItems(addDirs);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void clicked(String path) {
        mCurrentDir = new File(path);
        fill(mCurrentDir);
        mPath.setText(mCurrentDir.getAbsolutePath());
    }

    /**
     * Returns the first path in mCandidates that exists, or "" when none does; only existence is
     * checked, not readability.
     */
    public String getMicroSDCardDirectory() {
        for (String path : mCandidates) {
            File file = new File(path);
            if (file.exists()) {
                return path;
            }
        }

        return "";
    }

    /**
     * Tells a directory only by a trailing '/', e.g. "/sdcard/" is true and "/sdcard" is false;
     * the path must be non-empty, as charAt throws on an empty one.
     */
    public boolean isDirectory(String path) {
        char c = path.charAt(path.length() - 1);

        if (c == '/')
            return true;

        return false;
    }

    /**
     * Shows a progress dialog on the UI thread, opens every selected archive in doInBackground to
     * read its last index, then hands the paths and indexes to ComicsDataModel in onPostExecute.
     * doInBackground keeps mSelectedList and mLastIndexList the same length, entry i of the index
     * list belonging to path i.
     */
    public class FileAddProgressDialog extends AsyncTask<Integer, String, Integer> {
        private Context mContext;
        private ArrayList<String> mSelectedList = new ArrayList<>();
        private ArrayList<Integer> mLastIndexList = new ArrayList<>();
        private ProgressDialog mDlg;

        public FileAddProgressDialog(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Max and progress are filled in later from doInBackground and onProgressUpdate.
            mDlg = new ProgressDialog(mContext);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setMessage(mDlg.getContext().getString(R.string.loading));
            mDlg.show();

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            IComicsFormat archive = null;
            // Takes only rows that are both ticked and supported, in adapter order.
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                FileItem item = mAdapter.getItem(i);
                if (item.isChecked() && item.isSupport()) {
                    String path = item.getPath();
                    mSelectedList.add(path);
                }
            }

            // Sort key is makeDummyPage() of each path, compared as plain strings. Sorted before the
            // page counts are read, so each count stays with its own path.
            Collections.sort(mSelectedList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    lhs = PangViewUtils.makeDummyPage(lhs);
                    rhs = PangViewUtils.makeDummyPage(rhs);
                    return lhs.compareTo(rhs);
                }
            });

            // The bar's maximum is the number of selected paths before any are dropped.
            count = mSelectedList.size();
            mDlg.setMax(count);

            // A failing entry is removed at i, then i is lowered and count reduced, so the next
            // pass reads the entry that moved into slot i. E.g. with a, b, c where b cannot be
            // opened: at i = 1 b is removed, i drops to 0 and count to 2, the loop raises i to 1,
            // and c is read there.
            for (int i = 0; i < count; i++) {
                String src = null;
                try {
                    src = mSelectedList.get(i);
                } catch (IndexOutOfBoundsException e) {
                    mSelectedList.remove(i);
                    mLastIndexList.remove(i);
                    i--;
                    count--;
                    continue;
                }

                // The archive of the previous pass is done with; the last one is closed after the
                // loop.
                if (archive != null) {
                    archive.destroy();
                }
                archive = ArchiveFactory.getArchive(src);
                if (archive != null) {
                    try {
                        int lastIndex = archive.getLastIndex();

                        // The index is added before the first-page check, so that a later removal
                        // at i drops it too and both lists stay aligned.
                        mLastIndexList.add(lastIndex);
                        // Reports the zero-based position i, so the bar shows count - 1 of count
                        // while the last archive is read.
                        publishProgress("progress", Integer.toString(i), mDlg.getContext().getString(R.string.loading));

                        if (archive.getFirst() == null) {
                            mSelectedList.remove(i);
                            mLastIndexList.remove(i);
                            i--;
                            count--;
                        }
                    } catch (Exception e) {
                        // An archive whose count or first page cannot be read is dropped, with
                        // its count when that was already added.
                        mSelectedList.remove(i);
                        // The size check tells whether this entry's index was already added before
                        // the exception.
                        if (mLastIndexList.size() > i) {
                            mLastIndexList.remove(i);
                        }
                        i--;
                        count--;
                    }
                } else {
                    // An archive that cannot be opened has no first page either, and no count.
                    mSelectedList.remove(i);
                    i--;
                    count--;
                }
            }

            if (archive != null) {
                archive.destroy();
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values[0].equals("progress")) {
                mDlg.setProgress(Integer.parseInt(values[1]));
                mDlg.setMessage(values[2]);
            } else if (values[0].equals("max")) {
                mDlg.setMax(Integer.parseInt(values[1]));
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Runs on the UI thread after doInBackground returns; the dialog closes before the
            // model receives the two lists.
            mDlg.dismiss();
            ComicsDataModel.getInstance().addItems(mSelectedList, mLastIndexList);
        }
    }
}
