/*
 * Robolectric tests that launch the app through TestSupport, work it from the navigation drawer,
 * and check the outcome in the shared preferences file pangview, in started intents or in the
 * newest dialog. Each test begins from TestSupport.freshApp(true). The update-check test feeds the
 * app a store page through a URL handler installed for the whole JVM. Between steps it changes
 * only a system property, and it moves the installed version and the last check time to choose
 * which branch runs.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * System property holding the store page HTML; the https handler reads it on every connection,
     * so a handler installed by an earlier call still serves the latest page.
     */
    private static final String STORE_PAGE = "pangview.test.storePage";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pangview", Context.MODE_PRIVATE);
    }

    /**
     * Runs the drawer item's action as if it were tapped, then lets queued main-thread work
     * finish.
     */
    private void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * The lock screen counts as shown while a fragment tagged password is present.
     */
    private boolean locked(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("password") != null;
    }

    private void enter(Activity activity, String password) {
        TextView box = activity.findViewById(R.id.password);
        box.setText(password);
        // Sends the keyboard's done action, which submits the entered password.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passwordLockAsksAtStartAndOnReturnUntilTurnedOff() throws Exception {
        // The lock screen fades its image out and in before it goes: drawn as on a device.
        ShadowView.setUseRealDrawTraversals(true);
        ActivityController<Activity> first = TestSupport.launch();
        drawer(first.get(), R.id.nav_password);
        // Types 1234 into the dialog the drawer item opened; after the positive button, the lock
        // flag and the password are expected in the preferences.
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("1234");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("password_mode", false));
        assertEquals("1234", prefs().getString("password", ""));
        first.pause().stop().destroy();

        ActivityController<Activity> controller = TestSupport.launch();
        Activity activity = controller.get();
        idle();
        assertTrue(locked(activity));
        // A wrong code empties the box and keeps the lock.
        enter(activity, "9999");
        assertEquals("", ((TextView) activity.findViewById(R.id.password)).getText().toString());
        assertTrue(locked(activity));
        enter(activity, "1234");
        // Polled instead of asserted, since the lock screen leaves only after its fade finishes.
        waitUntil(() -> !locked(activity));

        // Leaving and coming back to the same activity locks it again.
        controller.pause().stop();
        controller.start().resume();
        idle();
        assertTrue(locked(activity));
        enter(activity, "1234");
        waitUntil(() -> !locked(activity));

        // Choosing the item while the lock is on turns it off, so the next return shows no lock.
        drawer(activity, R.id.nav_password);
        assertFalse(prefs().getBoolean("password_mode", true));
        controller.pause().stop();
        controller.start().resume();
        idle();
        assertFalse(locked(activity));
    }

    @Test
    public void orientationStepsClockwiseAndIsAppliedOnResume() throws Exception {
        ActivityController<Activity> controller = TestSupport.launch();
        Activity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Expected stored values for four taps starting from portrait: 0 landscape, 9 reverse
        // portrait, 8 reverse landscape, then 1 portrait, all ActivityInfo orientation constants.
        int[] modes = {0, 9, 8, 1};
        for (int mode : modes) {
            drawer(activity, R.id.landscape);
            assertEquals(mode, prefs().getInt("screen_mode_new", -1));
        }
        // Writing 9 straight into the preferences shows that the value is read and applied when
        // the activity resumes.
        prefs().edit().putInt("screen_mode_new", 9).apply();
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void sendOpensAMailChooser() throws Exception {
        Activity activity = TestSupport.launch().get();
        drawer(activity, R.id.nav_send);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to exactly one address.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void licencesItemListsTheLibraries() throws Exception {
        Activity activity = TestSupport.launch().get();
        drawer(activity, R.id.nav_OpenLicense);
        String text = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                activity.getString(R.string.open_license_text)).getText().toString();
        for (String library : new String[] {"Support", "ButterKnife", "Otto", "Gson", "jsoup", "junrar", "zip4j", "SlidingUpPanel", "RecyclerViewHeader"}) {
            // The library name is the failure message, so a missing library is named.
            assertTrue(library, text.contains(library));
        }
    }

    /** Answers the store's https address with the page in STORE_PAGE; other schemes as usual. */
    private static void serveStorePage(String version) {
        // The version sits inside the element marked softwareVersion, padded with spaces.
        System.setProperty(STORE_PAGE, "<html><div itemprop=\"softwareVersion\"> " + version + " </div></html>");
        try {
            // Returning null for every scheme but https leaves the default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() throws IOException {
                            return new ByteArrayInputStream(System.getProperty(STORE_PAGE).getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // One factory per JVM; the one set first reads the property too.
        }
    }

    private Activity startFiveDaysAfterTheLastCheck() throws Exception {
        // Puts the last check six days back, so the launch that follows runs the check again.
        prefs().edit().putLong("checkedTime", System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000).apply();
        return TestSupport.launch().get();
    }

    private static void installed(String version) {
        // Overrides the versionName the shadow package manager reports, so the app reads this
        // value as its installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
    }

    @Test
    public void updateCheckOffersTheStoreOnlyForANewerVersion() throws Exception {
        // 1.0.10 must count as newer than 1.0.9, which a plain string comparison would get
        // backwards, so this pair also checks that version parts are compared as numbers.
        serveStorePage("1.0.10");
        installed("1.0.9");
        long before = System.currentTimeMillis();
        TestSupport.launch();
        // The first launch records the check time at once.
        assertTrue(prefs().getLong("checkedTime", 0) >= before);
        // Gives a background fetch time to show a dialog; none may appear.
        Thread.sleep(500);
        idle();
        assertNull("a first launch fetches nothing", ShadowDialog.getLatestDialog());

        serveStorePage("1.0.9");
        installed("1.0.10");
        startFiveDaysAfterTheLastCheck();
        // Waits until checkedTime is refreshed within the last minute, proving the check ran; with
        // the store version older than the installed one, no dialog follows.
        waitUntil(() -> prefs().getLong("checkedTime", 0) > System.currentTimeMillis() - 60000);
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        serveStorePage("1.0.10");
        installed("1.0.9");
        Activity activity = startFiveDaysAfterTheLastCheck();
        // Store version newer than the installed one: the update dialog with the this_new_version
        // text appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                activity.getString(R.string.this_new_version)));
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store's details page for the app's package.
        assertEquals("market://details?id=net.jaldatia.pangview", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
