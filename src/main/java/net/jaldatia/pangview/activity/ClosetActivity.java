/*
 * Main library screen: a toolbar, a navigation drawer and a container that shows one of four list
 * fragments according to the mode. onCreate restores the last mode from preferences and opens the
 * drawer on the first three launches. It sends the user to PermissionGrantActivity when storage
 * reading is not granted, and starts an update check once five days have passed. Drawer items
 * switch the mode through changeFragment, which also saves it, or they toggle password mode,
 * rotate, send mail or show licenses. A back-stack listener that lives from onResume to onPause
 * sets the toolbar title, and Back closes the drawer, removes a fragment tagged "file", or needs
 * two presses within two seconds to leave.
 */
package net.jaldatia.pangview.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.cache.BitmapCache;
import net.jaldatia.pangview.fragment.BookmarkFragment;
import net.jaldatia.pangview.fragment.CardViewFragment;
import net.jaldatia.pangview.fragment.DeleteFragment;
import net.jaldatia.pangview.fragment.ListViewFragment;
import net.jaldatia.pangview.presenter.OpenSourceLicensePresenter;
import net.jaldatia.pangview.presenter.OrientationPresenter;
import net.jaldatia.pangview.presenter.UpdateCheckPresenter;
import net.jaldatia.pangview.utils.PangViewUtils;

public class ClosetActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code that requestExternalStoragePermission passes and onRequestPermissionsResult
     * matches.
     */
    private static final int REQUEST_PERMISSION = 100;
    /**
     * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    long mBackPressedTime = 0;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    private Unbinder unbinder;
    /**
     * Kept as a field so onDestroy removes the same listener that onCreate added.
     */
    ActionBarDrawerToggle mToggle;

    @Override
    protected void onResume() {
        super.onResume();

        OrientationPresenter.setOrientation(this);

        // Added here and removed in onPause, so each resume registers it once and it never fires
        // while the screen is paused.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
        PangViewUtils.checkPassword(this);
    }

    FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener
            = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            int backStackEntryCount =
                    getSupportFragmentManager().getBackStackEntryCount();

            // With no entries the title set by changeFragment stays; otherwise the breadcrumb
            // title of the topmost entry replaces it.
            if (backStackEntryCount > 0) {
                int breadCrumbTitleRes = getSupportFragmentManager()
                        .getBackStackEntryAt(backStackEntryCount - 1)
                        .getBreadCrumbTitleRes();

                mToolbar.setTitle(breadCrumbTitleRes);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    /**
     * Stores view_mode for the next launch and replaces the fragment container with its fragment.
     * Only CARD, LIST, DELETE and BOOKMARK are handled, and any other value shows nothing new.
     */
    private void changeFragment(int view_mode) {
        PangView.getInstance().getSharedPreferences(Constants.SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putInt(Constants.PREF_KEY_MAIN_MODE, view_mode).apply();
        if (view_mode == Constants.LIST_VIEW_MODE) {
            Fragment newFrag = new ListViewFragment();
            mToolbar.setTitle(R.string.list_mode);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever the container held. The transaction is not added to the
            // back stack, so Back does not bring the previous mode back. These tags differ from
            // "file", so onBackPressed never removes these fragments.
            fragmentTransaction.replace(R.id.fragmentContainer, newFrag, "List mode");
            fragmentTransaction.setBreadCrumbTitle(R.string.list_mode);
            fragmentTransaction.commit();
        }else if (view_mode == Constants.CARD_VIEW_MODE){
            Fragment newFrag = new CardViewFragment();
            mToolbar.setTitle(R.string.card_mode);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, newFrag, "Card mode");
            fragmentTransaction.setBreadCrumbTitle(R.string.card_mode);
            fragmentTransaction.commit();
        }else if (view_mode == Constants.DELETE_MODE){
            Fragment newFrag = new DeleteFragment();
            mToolbar.setTitle(R.string.delete_mode);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, newFrag, "Delete mode");
            fragmentTransaction.setBreadCrumbTitle(R.string.delete_mode);
            fragmentTransaction.commit();
        }else if (view_mode == Constants.BOOKMARK_MODE){
            Fragment newFrag = new BookmarkFragment();
            mToolbar.setTitle(R.string.bookmark_mode);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, newFrag, "Bookmark mode");
            fragmentTransaction.setBreadCrumbTitle(R.string.bookmark_mode);
            fragmentTransaction.commit();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Binding must come first because mToolbar, mDrawerLayout and mNavigationView stay null
        // until it runs, and the lines below use them.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        SharedPreferences pref = PangView.getInstance()
                .getSharedPreferences(Constants.SHARED_PREFERENCE, Context.MODE_PRIVATE);

        // Read here only to choose the icon of the password item further down.
        boolean isLocked = pref.getBoolean(Constants.PREF_KEY_PASSWORD_MODE, false);

        // Restores the last saved mode, and the very first launch gets CARD_VIEW_MODE.
        // changeFragment writes the value back unchanged.
        changeFragment(pref.getInt(Constants.PREF_KEY_MAIN_MODE, Constants.CARD_VIEW_MODE));


        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mToggle);

        // open the drawer on the first three launches
        int launch_time = pref.getInt(Constants.PREF_KEY_LAUNCH_TIME_, 0);
        // Stored values 0, 1 and 2 each open the drawer and save 1, 2 and 3. Once 3 is stored, the
        // drawer starts closed and the count stops changing.
        if (launch_time < 3) {
            launch_time++;
            mDrawerLayout.openDrawer(Gravity.START);
            pref.edit().putInt(Constants.PREF_KEY_LAUNCH_TIME_, launch_time).apply();
        }

        // Called after the drawer may have been opened, so the toolbar's drawer indicator matches
        // the drawer's state.
        mToggle.syncState();

        mNavigationView.setNavigationItemSelectedListener(this);
        MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_password);

        // The icon mirrors the saved flag: presence_online when password mode is on and ic_delete
        // when it is off, the same pair onNavigationItemSelected switches between.
        if (null != item) {
            if (isLocked) {
                item.setIcon(android.R.drawable.presence_online);
            } else {
                item.setIcon(android.R.drawable.ic_delete);
            }
        }

        // Storage permission is checked at runtime only from Android 6.0 (M); on older versions it
        // is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The grant flow is left to PermissionGrantActivity, which opens over this screen
                // while onCreate carries on.
                Intent intent = new Intent(this, PermissionGrantActivity.class);
                startActivity(intent);
            }
        }

        // A launch with no "checkedTime" stores now, so the first check comes five days later. The
        // limit is 5*24*60*60*1000 = 432,000,000 ms, which is five days.
        if (!pref.contains("checkedTime")) {
            pref.edit().putLong("checkedTime", System.currentTimeMillis()).apply();
        }
        long checkedTime = pref.getLong("checkedTime", System.currentTimeMillis());
        // The int product 432,000 is multiplied by 1000L, which gives the five-day limit as a
        // long. For example, six days elapsed is 518,400,000 ms, which is above the limit, so the
        // check runs; four days is 345,600,000 ms, so it does not.
        if ((System.currentTimeMillis() - checkedTime) > (5 * 24 * 60 * 60) * 1000L) {
            new UpdateCheckPresenter(this).execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Listener removal and unbinding come before super.onDestroy. After unbind the view fields
        // are null, so nothing later in this method may use them, and the bitmap cache is emptied
        // as the screen goes away.
        mDrawerLayout.removeDrawerListener(mToggle);
        unbinder.unbind();
        BitmapCache.getInstance().evictAll();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press for itself.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            int size = fragments.size();

            // The list is searched only when more than one fragment is attached. The first
            // fragment whose tag equals "file", ignoring case, is removed, and that press is used
            // up.
            if (size > 1) {
                for (int idx = 0; idx < size; idx++) {
                    Fragment f;
                    try {
                        f = fragments.get(idx);
                    } catch (Exception e) {
                        continue;
                    }
                    if (null != f && f.getTag().equalsIgnoreCase("file")) {
                        try {
                            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                            trans.remove(f);
                            trans.commit();
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
            }

            // Two presses within 2000 ms leave the screen. For example, a press at t shows the
            // toast and records t. Another press at t+1500 ms finishes through
            // super.onBackPressed, while one at t+2500 ms shows the toast again and records the
            // new time.
            if (System.currentTimeMillis() - mBackPressedTime > 2000) {
                Toast.makeText(this, R.string.tap_back_button, Toast.LENGTH_LONG).show();
                mBackPressedTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this request code is handled. An empty result array, as when the request is
        // interrupted, counts as a denial just like a refused grant.
        if (requestCode == REQUEST_PERMISSION &&
                (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

            // The Korean message and action point the user to this app's storage permission in
            // system settings.
            Snackbar.make(mDrawerLayout, "SD 카드 접근 권한을 확인해주세요. 설정 > 애플리케이션 관리자 > 놈팽이 만화책 뷰어 > 권한 > 저장공간", Snackbar.LENGTH_INDEFINITE)
                    .setAction("설정 하러 가기", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent goSettingIntent = new Intent();
                            // Opens this package's details page in system settings; the flags
                            // start it in a new task and keep it out of history and the recents
                            // list.
                            goSettingIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            goSettingIntent.addCategory("android.intent.category.DEFAULT");
                            goSettingIntent.setData(Uri.parse("package:" + getPackageName()));
                            goSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            goSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            goSettingIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(goSettingIntent);
                        }
                    }).show();
        }

    }

    /**
     * The scrap item shows only once the hidden switch in FileFragment has set SCRAP_new.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (PangView.getInstance().getSharedPreferences(Constants.SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .getBoolean(Constants.PREF_KEY_ENABLE_SCRAP, false)) {
            getMenuInflater().inflate(R.menu.closet, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scrap item exists only when the menu was inflated, and it opens MainActivity3.
        if(item.getItemId()==R.id.scrap){
            Intent intent = new Intent(ClosetActivity.this, MainActivity3.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        int id = item.getItemId();
        // Every branch falls through to closing the drawer and returning true, so each item, even
        // an unmatched id, counts as handled.
        if (id == R.id.cardViewMode) {
            changeFragment(Constants.CARD_VIEW_MODE);

        } else if (id == R.id.listViewMode) {
            changeFragment(Constants.LIST_VIEW_MODE);

        } else if (id == R.id.deleteMode) {
            changeFragment(Constants.DELETE_MODE);

        } else if (id == R.id.bookmarkMode) {
            changeFragment(Constants.BOOKMARK_MODE);

        } else if (id == R.id.landscape) {
            OrientationPresenter.setCW(this);

        } else if (id == R.id.nav_send) {
            PangViewUtils.sendEmail(this);

        } else if (id == R.id.nav_password) {
            // The icon is switched before the dialog opens. Cancel, Back or a tap outside switches
            // it back, and the mode flag and password are written only on OK.
            final SharedPreferences prefs = PangView.getInstance().getSharedPreferences(
                    Constants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
            boolean isLocked = prefs.getBoolean(Constants.PREF_KEY_PASSWORD_MODE, false);

            if (!isLocked) {
                item.setIcon(android.R.drawable.presence_online);
                Toast.makeText(this, "이제 앱이 켜질 때 마다 비번을 물어봅니다.", Toast.LENGTH_LONG).show();
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.password_mode);
                final EditText editView = new EditText(this);
                editView.setHint(R.string.title_activity_password);
                editView.requestFocus();
                // Requests a numeric password keyboard for the entry.
                editView.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                alert.setView(editView);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = PangView.getInstance().getSharedPreferences(
                                Constants.SHARED_PREFERENCE, Context.MODE_PRIVATE);

                        // The flag and the typed text go through two separate edits, and the text
                        // is saved exactly as entered.
                        prefs.edit().putBoolean(Constants.PREF_KEY_PASSWORD_MODE, true).apply();
                        String password = editView.getText().toString();

                        prefs.edit().putString(Constants.PREF_KEY_PASSWORD, password).apply();
                    }
                });
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.setIcon(android.R.drawable.ic_delete);
                    }
                });
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        item.setIcon(android.R.drawable.ic_delete);
                    }
                });
                alert.show();
            } else {
                // Turning the mode off writes only the flag, and the stored password string stays
                // in place.
                item.setIcon(android.R.drawable.ic_delete);
                Toast.makeText(this, "암호를 물어보지 않습니다..", Toast.LENGTH_LONG).show();
                prefs.edit().putBoolean(Constants.PREF_KEY_PASSWORD_MODE, false).apply();
            }

        } else if (id == R.id.nav_OpenLicense) {
            OpenSourceLicensePresenter.showOpenLicense(this);
        }

        // Closes the drawer after any selection, including those that open dialogs.
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * When the system says a rationale should be shown, a snackbar explains first and its OK
     * button makes the request; otherwise the request goes out at once. Either way the answer
     * arrives in onRequestPermissionsResult with REQUEST_PERMISSION.
     */
    private void requestExternalStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(mDrawerLayout, R.string.need_permission, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(ClosetActivity.this
                            , new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                            , REQUEST_PERMISSION);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }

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
