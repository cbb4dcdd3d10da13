/*
 * Applies and rotates the screen orientation stored under screen_mode_new in the pangview
 * preferences. The stored codes 1, 0, 9 and 8 equal Android's portrait, landscape,
 * reverse-portrait and reverse-landscape orientation constants, and a missing value reads as 1.
 * setOrientation applies the stored code. setCCW and setCW step it one quarter-turn each way,
 * apply it and write it back, so later setOrientation calls restore it.
 */
package net.jaldatia.pangview.presenter;

import android.app.Activity;
import android.content.SharedPreferences;

import net.jaldatia.pangview.PangView;

public final class OrientationPresenter {
    private OrientationPresenter() {

    }

    /**
     * Any code other than the four known ones leaves the activity's orientation unchanged.
     */
    public static void setOrientation(Activity activity) {
        SharedPreferences sharedPreferences = PangView.getInstance().getSharedPreferences("pangview", Activity.MODE_PRIVATE);
        int screenMode = sharedPreferences.getInt("screen_mode_new", 1);

        if (screenMode == 1)
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (screenMode == 0)
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (screenMode == 9)
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else if (screenMode == 8)
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Steps through 1, 8, 9, 0 and back to 1, so portrait goes to reverse landscape. An unknown
     * stored code is reset to 1 without requesting a new orientation.
     */
    public static void setCCW(final Activity activity) {
        final SharedPreferences sharedPreferences = PangView.getInstance().getSharedPreferences("pangview", Activity.MODE_PRIVATE);
        int screenMode = sharedPreferences.getInt("screen_mode_new", 1);

        if (screenMode == 1) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            screenMode = 8;
        } else if (screenMode == 0) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenMode = 1;
        } else if (screenMode == 9) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenMode = 0;
        } else if (screenMode == 8) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            screenMode = 9;
        } else {
            screenMode = 1;
        }

        // apply updates the in-memory preferences at once, so the next read in this process
        // already sees the new code.
        sharedPreferences.edit().putInt("screen_mode_new", screenMode).apply();
    }

    /**
     * Steps the opposite way, through 1, 0, 9, 8 and back to 1. Unlike setCCW, an unknown code is
     * written back unchanged and no orientation is requested.
     */
    public static void setCW(final Activity activity)
    {
        final SharedPreferences sharedPreferences = PangView.getInstance().getSharedPreferences("pangview", Activity.MODE_PRIVATE);
        int screenMode = sharedPreferences.getInt("screen_mode_new", 1);

        if (screenMode == 1) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenMode = 0;
        } else if (screenMode == 0) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            screenMode = 9;
        } else if (screenMode == 9) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            screenMode = 8;
        } else if (screenMode == 8) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenMode = 1;
        }

        sharedPreferences.edit().putInt("screen_mode_new", screenMode).apply();
    }
}
