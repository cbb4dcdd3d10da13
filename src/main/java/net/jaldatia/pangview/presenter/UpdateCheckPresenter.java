/*
 * Checks in the background whether the Play Store page lists a higher version than the installed
 * one, and if so asks the user whether to open the store. After execute, doInBackground calls
 * check_, which downloads the page with GetHtml, extracts the version text with a regex, records
 * the check time and compares the version parts as integers. onPostExecute then shows a yes/no
 * dialog on the UI thread when the result is true. check is a separate Jsoup-based comparison that
 * treats any differing part as an update.
 */
package net.jaldatia.pangview.presenter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UpdateCheckPresenter extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used to read the installed versionName and to build the dialog and start the store activity;
     * errors while showing the dialog are swallowed in onPostExecute.
     */
    Context mContext;
    static final String appId = "net.jaldatia.pangview";

    public UpdateCheckPresenter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Returns true when any part of the store version differs as text from the installed one,
     * higher or lower. A store version with more parts than the installed one throws an index
     * exception, which yields false.
     */
    public boolean check() {
        try {
            final Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + PangView.getInstance().getPackageName())
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            // first() gives null when the element is missing, and the resulting exception also
            // ends in false.
            final String latestVersion = document.select("div[itemprop=softwareVersion]")
                    .first()
                    .ownText()
                    .trim();

            String currentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

            final String[] splitLatestVersion = latestVersion.split("\\.");
            final String[] splitCurrentVersion = currentVersion.split("\\.");

            for (int i = 0; i < splitLatestVersion.length; i++) {
                if (!splitLatestVersion[i].equals(splitCurrentVersion[i])) return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            if (aBoolean) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(R.string.update_noti);
                alert.setMessage(R.string.this_new_version);
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        // Tries the store app's market scheme first and falls back to the web page
                        // when no activity handles it.
                        try {
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "net.jaldatia.pangview")));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + "net.jaldatia.pangview")));
                        }

                    }
                });

                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                    }
                });

                alert.show();
            }
        } catch (Exception ex) {


        }

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the UI thread; the boxed result goes to onPostExecute.
        return check_();
    }

    /**
     * Returns true only when the first differing part of the store version is higher than the
     * installed one. Parts are compared as numbers, for example "1.0.10" against "1.0.9" gives 10
     * against 9, which is true. Equal versions and any exception give false.
     */
    public boolean check_() {
        try {
            final String url = "https://play.google.com/store/apps/details?id=net.jaldatia.pangview";
            String body = "";

            // GetHtml returns an empty or partial page on failure, so the regex step below then
            // throws into the catch.
            body = GetHtml(url);



            Log.d("URl", "https://play.google.com/store/apps/details?id="
                    + "net.jaldatia.pangview");



            body = body.trim();

            final Pattern p = Pattern
                    .compile("softwareVersion\">[^<]*</div");
            final Matcher m = p.matcher(body);

            // The result of find is not checked: with no match, group() throws
            // IllegalStateException and the method returns false.
            m.find();
            String latestVersion = m.group();

            // [^<]* keeps any '<' out of the version text, so the first '<' is the one of </div.
            // For softwareVersion"> 1.2.3 </div, the substring between '>' and '<' trims to 1.2.3.
            latestVersion = m.group(0).substring(m.group(0).indexOf(">") + 1,
                    m.group(0).indexOf("<")).trim();

            String currentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

            Log.d("VersionActual", currentVersion);

            final String[] splitLatestVersion = latestVersion.split("\\.");
            final String[] splitCurrentVersion = currentVersion.split("\\.");

            SharedPreferences sharedPreferences = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE);
            // The check time is stored once the page has been parsed and the installed version
            // read, even if the numeric comparison below then throws.
            sharedPreferences.edit().putLong("checkedTime", System.currentTimeMillis()).apply();

            for (int i = 0; i < splitLatestVersion.length; i++) {
                // A non-numeric part such as "1-beta", or an installed version with fewer parts,
                // throws here and gives false.
                int decision = Integer.compare(Integer.parseInt(splitLatestVersion[i]),
                        Integer.parseInt(splitCurrentVersion[i]));
                if (decision == 0) continue;
                else {
                    Log.d("", String.valueOf(decision));
                    return decision >= 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


    /**
     * Reads the whole response with lines joined without separators, and returns an empty string
     * or the part read so far on any exception.
     */
    String GetHtml(String url) {
        String html = "";
        URL conn_url = null;

        try {
            conn_url = new URL(url);
            URLConnection connection = conn_url.openConnection();
            connection.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.5; "
                            + "Windows NT 5.0; H010818)");
            // Closing the reader also closes the connection's stream, on failure too.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    html += inputLine;
                }
            }
        } catch (Exception e) {
        }
        return html;
    }
}
