package net.jaldatia.pangview.presenter;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import net.jaldatia.pangview.R;

/**
 * Shows the libraries the app ships with and their licences in a dialog.
 */
public final class OpenSourceLicensePresenter {
    private OpenSourceLicensePresenter() {

    }

    public static void showOpenLicense(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.open_license)
                .setMessage(R.string.open_license_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
