/*
 * Static helpers for file names, storage state, the feedback email and the password screen. The
 * extension checks classify names, and FileItem uses isSupportedType for its supported flag.
 * makeDummyPage zero-pads page numbers, and checkPassword may push a PasswordFragment over an
 * activity.
 */
package net.jaldatia.pangview.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.R;
import net.jaldatia.pangview.fragment.PasswordFragment;

public class PangViewUtils
{
	private PangViewUtils()
	{
	}

	/**
	 * Returns the lowercased text after the last dot, or "" when there is none: "Vol.01.JPG" gives
	 * "jpg" and "README" gives "". A null name throws.
	 */
	public static String getFileExtension(final String f)
	{
		String ext = "";
		final String[] split = f.split("\\.");

		if (split.length > 1)
			ext = split[split.length - 1].toLowerCase();

		return ext;
	}

	public static boolean isImage(final String ext)
	{
		return "jpg".equalsIgnoreCase(ext)
				|| "jpeg".equalsIgnoreCase(ext)
				|| "png".equalsIgnoreCase(ext)
				|| "gif".equalsIgnoreCase(ext)
				|| "bmp".equalsIgnoreCase(ext);
	}

	/**
	 * Checks only the last three characters, not the dot, so "comic.CBZ" passes, as does any path
	 * of four or more characters ending in one of these five.
	 */
	public static boolean isSupportedType(final String path)
	{
		if (path == null || path.length() < 4)
			return false;

		boolean isSupport = false;
		final String ext = path.substring(path.length() - 3, path.length());

		if (ext.equalsIgnoreCase("zip")
				|| ext.equalsIgnoreCase("rar")
				|| ext.equalsIgnoreCase("cbz")
				|| ext.equalsIgnoreCase("cbr")
				|| ext.equalsIgnoreCase("pdf"))
			isSupport = true;

		return isSupport;
	}

	/**
	 * Rewrites each run of up to three digits as four digits, after dropping its leading zeros, so
	 * "ch7_p12.jpg" becomes "ch0007_p0012.jpg" and such names compare in numeric order as text.
	 * Longer runs such as "12345" stay as they are, because the lookarounds forbid a match inside
	 * them.
	 */
	public static String makeDummyPage(final String input)
	{
		final Matcher m = Pattern.compile("(?<!\\d)0*(\\d{1,3})(?!\\d)").matcher(input);
		final List<String> l = new ArrayList<>();
		int last = 0;

		while (m.find())
		{
			l.add(input.substring(last, m.start()));
			l.add(String.format("%04d", Integer.parseInt(m.group(1))));
			last = m.end(1);
		}
		l.add(input.substring(last));
		final StringBuilder b = new StringBuilder();

		for (int i = 0; i < l.size(); i++)
		{
			b.append(l.get(i));
		}
		return b.toString();
	}

	public static boolean isExternalStorageReadable()
	{
		final String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static void sendEmail(final Context context)
	{
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@example.com" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "의견 있어요.");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "사용 기종 : " + "\n" + "안드로이드 버젼 : " + "\n" + "의견 : ");
		context.startActivity(Intent.createChooser(sendIntent, "Send Email"));
	}

	public static void checkPassword(AppCompatActivity activity) {
		boolean passwordMode = PangView.getInstance().getSharedPreferences("pangview", Context.MODE_PRIVATE).getBoolean("password_mode", false);
		try {
			final List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
			// Returns without showing anything when there are no fragments or the top one is
			// already tagged password, so a second lock screen is never stacked. If reading the
			// tag throws, the check is skipped and the lock may still be added.
			if(fragmentList == null || fragmentList.size() < 1 || fragmentList.get(fragmentList.size() - 1).getTag().equals("password"))
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (passwordMode && PangView.isLocked()) {
			final PasswordFragment fragment = new PasswordFragment();
			final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, fragment, "password");
			transaction.setBreadCrumbTitle(R.string.password_mode);
			transaction.commit();
		}
	}

}
