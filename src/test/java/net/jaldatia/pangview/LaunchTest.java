/*
 * Robolectric tests of what starting the app leads to: the ClosetActivity library in its stored
 * display mode, a hand-off to PermissionGrantActivity when storage reading is denied, and leaving
 * only on a second back press within two seconds. Each test starts from
 * TestSupport.freshApp(true), launches through TestSupport.launch and reads the controller's
 * activity. It calls TestSupport.idle before it looks at fragments or the drawer.
 */
package net.jaldatia.pangview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.jaldatia.pangview.activity.ClosetActivity;
import net.jaldatia.pangview.activity.PermissionGrantActivity;
import net.jaldatia.pangview.fragment.CardViewFragment;
import net.jaldatia.pangview.fragment.ListViewFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
    }

    @Test
    public void launcherShowsLibraryInStoredModeAndOpensDrawerThreeTimes() throws Exception {
        // The first launch is expected to be ClosetActivity itself, showing CardViewFragment under
        // the card_mode title with the drawer open at the start edge.
        Activity activity = TestSupport.launch().get();
        assertTrue(activity instanceof ClosetActivity);
        TestSupport.idle();
        assertTrue(((ClosetActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CardViewFragment);
        assertEquals(activity.getString(R.string.card_mode), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // With the permission granted, the launcher starts no further activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The second and third launches only add to the count. On the third, picking listViewMode
        // in the drawer changes the mode, and the fourth launch must show list mode with the
        // drawer closed. So the drawer opens by itself on the first three launches only.
        TestSupport.launch();
        Activity third = TestSupport.launch().get();
        ((NavigationView) third.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.listViewMode, 0);
        Activity fourth = TestSupport.launch().get();
        TestSupport.idle();
        assertFalse(((DrawerLayout) fourth.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertTrue(((ClosetActivity) fourth).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ListViewFragment);
        assertEquals(fourth.getString(R.string.list_mode), ((Toolbar) fourth.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void withoutTheStoragePermissionThePermissionScreenOpens() throws Exception {
        // The denial is applied after freshApp(true), so the launcher is expected to send the user
        // on to PermissionGrantActivity, seen as the class of the next started intent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = TestSupport.launch().get();
        assertEquals(PermissionGrantActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondBackWithinTwoSecondsLeaves() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("pangview", Context.MODE_PRIVATE).edit().putInt("LAUNCH_TIME", 3).apply();
        Activity activity = TestSupport.launch().get();
        TestSupport.idle();
        // The first press only shows the tap_back_button toast and keeps the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.tap_back_button), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window run out, so the next press counts as a first
        // press again and does not finish. The press right after it falls inside the window and
        // finishes the activity.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
