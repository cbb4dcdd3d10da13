/*
 * Robolectric tests of PermissionGrantActivity. freshApp(false) makes launching the app start that
 * screen, and open() builds the screen from the intent the launcher recorded. They cover asking
 * for READ_EXTERNAL_STORAGE, a granted answer, refusing from the screen itself, and the way to the
 * app's settings page after the system denies the request.
 */
package net.jaldatia.pangview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jaldatia.pangview.activity.PermissionGrantActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(false);
    }

    private PermissionGrantActivity open() throws Exception {
        // Robolectric only records the intent the launcher starts, so the screen is built and set
        // up by hand from that intent.
        Intent started = shadowOf(TestSupport.launch().get()).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionGrantActivity.class, started).setup().get();
    }

    @Test
    public void agreeAsksForTheStoragePermissionAndDisagreeGoesBack() throws Exception {
        PermissionGrantActivity screen = open();
        screen.findViewById(R.id.agreeButton).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The test feeds the answer straight into onRequestPermissionsResult with request code
        // 100; a grant closes the screen.
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());

        // A fresh launch gives a new screen, where the disagree button closes it without asking.
        screen = open();
        screen.findViewById(R.id.disagreeButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDenialOffersTheAppSettings() throws Exception {
        PermissionGrantActivity screen = open();
        screen.findViewById(R.id.agreeButton).performClick();
        // Agreeing alone must not close the screen before the result comes back.
        assertFalse("the screen waits for the answer", screen.isFinishing());
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Idles so the offer shown after a denial is in the window; its button is then found by
        // its literal label.
        TestSupport.idle();
        Button action = TestSupport.find(screen.getWindow().getDecorView(), Button.class, "설정 하러 가기");
        action.performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets the app's own details page through a "package:" URI naming
        // the app's package.
        assertEquals("package:net.jaldatia.pangview", settings.getDataString());
    }
}
