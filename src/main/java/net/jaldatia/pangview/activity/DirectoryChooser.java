/*
 * Lets the user browse folders and pick one as a save location, stored in the "pangview"
 * preferences under SAVE_PATH. onCreate picks the start folder from the "path" intent extra, then
 * the saved SAVE_PATH, then the external storage root or "/", and wires three buttons: save here,
 * cancel and new folder. currentDir is the shared state: list taps, the adapter's directory
 * listener and the back key each reassign it and then call fill, which rebuilds the list for it.
 * Saving needs a probe file to be created in currentDir; it then stores the path and finishes with
 * RESULT_FIRST_USER, while cancel finishes with RESULT_CANCELED.
 */
package net.jaldatia.pangview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jaldatia.pangview.R;
import net.jaldatia.pangview.adapter.FileArrayAdapter;
import net.jaldatia.pangview.listener.OnDirectoryClickListener;
import net.jaldatia.pangview.model.DirectoryItem;
import net.jaldatia.pangview.model.FileItem;

public class DirectoryChooser extends AppCompatActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Paths toggled through onFileClick; fill empties it on every folder change.
     */
    private ArrayList<String> selectedList;
    private ArrayList<Integer> lastIndexList = new ArrayList<>();
    private File currentDir;
    private FileArrayAdapter adapter;
    private int hidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidden = 0;
        setContentView(R.layout.activity_file_chooser);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences sharedPreferences = getSharedPreferences("pangview", MODE_PRIVATE);
        String path = getIntent().getStringExtra("path");
        // An empty extra is treated the same as a missing one.
        if(path == null || path.length() == 0){
            // The default for a first run is the external storage root when it is mounted,
            // read-only included, and "/" otherwise.
            path = sharedPreferences.getString("SAVE_PATH",
                    isExternalStorageReadable() ? Environment.getExternalStorageDirectory().toString() : "/");
        }
        // Must exist before fill runs, because fill clears it first.
        selectedList = new ArrayList<String>();
        currentDir = new File(path);
        fill(currentDir);
        Button saveButton = (Button)findViewById(R.id.add);
        saveButton.setText("여기에 저장");
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A folder that passes this check but where createNewFile returns false or throws
                // gets the storage-restriction toast further down.
                if(!currentDir.canWrite()){
                    Toast.makeText(DirectoryChooser.this, "쓰기 권한이 없는 폴더 입니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Probe file to verify the folder is actually writable
                File test = new File(currentDir, "tempppp");
                try {
                    // createNewFile returns false when a file with this name already exists, which
                    // lands in the same toast as a refused write.
                    if(test.createNewFile()){
                        test.delete();
                        setResult(RESULT_FIRST_USER);
                        // The path is stored with a trailing slash, so "/sdcard/Books" is saved as
                        // "/sdcard/Books/"; new File in onCreate drops that slash when it is read
                        // back. The result is set before finish so the caller receives it.
                        getSharedPreferences("pangview", MODE_PRIVATE).edit().putString("SAVE_PATH", currentDir.getAbsolutePath() + "/").apply();
                        finish();
                    }
                    else{
                        Toast.makeText(DirectoryChooser.this, "안드로이드 KK 이후로 SD card에 쓰기가 금지되었습니다. 내장 메모리의 폴더를 선택해주세요.", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e){
                    Toast.makeText(DirectoryChooser.this, "안드로이드 KK 이후로 SD card에 쓰기가 금지되었습니다. 내장 메모리의 폴더를 선택해주세요.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The button with id selectAll is relabelled and used to create folders here.
        Button newFolderButton = (Button)findViewById(R.id.selectAll);
        newFolderButton.setText("새폴더");
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder editNameDialog = new AlertDialog.Builder(DirectoryChooser.this);
                editNameDialog.setTitle("새폴더 이름을 입력하세요");

                final EditText etFolderName = new EditText(DirectoryChooser.this);
                editNameDialog.setView(etFolderName);
                editNameDialog.setPositiveButton("생성", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is resolved against currentDir as is. An empty name
                        // resolves to currentDir itself, which exists, so it gets the "already
                        // exists" toast.
                        File newFolder = new File(currentDir, etFolderName.getText().toString());
                        // Existence is tested before write permission, so a duplicate name is
                        // reported even in a read-only folder.
                        if (newFolder.exists()) {
                            Toast.makeText(DirectoryChooser.this, "이미 있는 폴더 입니다.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!currentDir.canWrite()) {
                            Toast.makeText(DirectoryChooser.this, "쓰기 권한이 없는 폴더 입니다.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            if (newFolder.mkdir()) {
                                Toast.makeText(DirectoryChooser.this, "생성했습니다.", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                // Re-listing makes the new folder show up at once.
                                fill(currentDir);
                            } else {
                                // mkdir returned false without throwing. The same
                                // storage-restriction message as the save button is shown, and the
                                // dialog is dismissed.
                                Toast.makeText(DirectoryChooser.this, "안드로이드 KK 이후로 SD card에 쓰기가 금지되었습니다. 내장 메모리의 폴더를 선택해주세요.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(DirectoryChooser.this, "생성 실패했습니다.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
                editNameDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                editNameDialog.show();
            }
        });
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Any other state, such as removed or unmounted, reports false.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Shows only the subfolders of f, each with a child count and its last-modified date and time,
     * sorted by DirectoryItem's ordering. A new adapter and click listener are built on every
     * call.
     */
    private void fill(File f) {
        selectedList.clear();
        // listFiles returns null when f cannot be listed. The loop then throws, the catch ignores
        // it, and the list holds only the ".." entry; entries added before any failure are kept.
        File[] dirs = f.listFiles();
        // The title comes from currentDir, not from f; every caller passes currentDir, so the two
        // match.
        setTitle(currentDir.getAbsolutePath());
        List<DirectoryItem> dir = new ArrayList<>();
        try {
            for (File ff : dirs) {
                Date lastModDate = new Date(ff.lastModified());
                String date_modify = DateFormat.getDateTimeInstance().format(lastModDate);
                if (ff.isDirectory()) {
                    File[] fbuf = ff.listFiles();
                    int buf_size = 0;
                    // A subfolder that cannot be listed shows "0 items"; exactly one child gives
                    // the singular "1 item".
                    if (fbuf != null)
                        buf_size = fbuf.length;
                    String num_item = String.valueOf(buf_size);
                    if (buf_size == 1)
                        num_item += " item";
                    else
                        num_item += " items";
                    dir.add(new DirectoryItem(ff.getName(), num_item, date_modify, ff.getAbsolutePath()));
                }
            }
        } catch (Exception e) {
        }
        // Sorting happens before ".." is inserted, so the parent entry always stays at the top.
        Collections.sort(dir);
        if (!f.getPath().equals("/")) {
            // For a top-level folder such as "/sdcard", getParent is "/", which leads to the root.
            dir.add(0, new DirectoryItem("..", "Parent Directory", "", f.getParent()));
        }
        adapter = new FileArrayAdapter();
        adapter.setItems(new ArrayList<FileItem>(dir));
        // Directory clicks reported by the adapter take the same route as onItemClick: reassign
        // currentDir and then refill.
        adapter.setOnDirectoryClickListener(new OnDirectoryClickListener() {
            @Override
            public void clicked(String path) {
                currentDir = new File(path);
                fill(currentDir);
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    private void onFileClick(FileItem item) {
        // Checked state and selectedList are kept in step: a checked item adds its path, an
        // unchecked one removes it.
        item.toggle();
        if (item.isChecked())
            selectedList.add(item.getPath());
        else
            selectedList.remove(item.getPath());
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onBackPressed() {
        // Back climbs one level at a time. Only at "/" does it leave the screen with
        // RESULT_CANCELED.
        if (!currentDir.getAbsolutePath().equalsIgnoreCase("/")) {
            // Cuts off the last segment: "/sdcard/Books" becomes "/sdcard", and "/sdcard" becomes
            // "", which the next check turns into "/".
            String currentPath = currentDir.getAbsolutePath().substring(0,currentDir.getAbsolutePath().lastIndexOf("/"));
            if (currentPath.length() == 0 || currentPath == null)
                currentPath = "/";
            currentDir = new File(currentPath);
            fill(currentDir);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        FileItem item = adapter.getItem(position);
        // Items without a path are ignored instead of being opened.
        if (item.getPath() == null) {
            return;
        }
        if (item.isDirectory()) {
            currentDir = new File(item.getPath());
            fill(currentDir);
        } else
            onFileClick(item);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
