package net.jaldatia.pangview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.jaldatia.pangview.databases.DbHelper;
import net.jaldatia.pangview.model.ComicsDataModel;

/** Shared steps of the tests: a fresh model, the app's start, files on the emulated storage. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Forgets the model singleton of an earlier test and grants the storage permission. */
    public static void freshApp(boolean grantStorage) throws Exception {
        Field instance = ComicsDataModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The app closes the shared DB when the emulated process ends, so one must be open.
        new DbHelper(RuntimeEnvironment.getApplication());
        if (grantStorage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /** The launcher activity of the manifest, started as the launcher starts it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<Activity> cls = (Class<Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, main.setClassName(pkg, info.activityInfo.name)).setup();
    }

    /** Runs the main looper and waits for background work until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File storage(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A JPEG of the given size, filled with one colour. */
    public static byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A zip whose entries are JPEG pages 60x80 named as given, in the given order. */
    public static File zip(String name, String... pages) throws IOException {
        File file = storage(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String page : pages) {
                out.putNextEntry(new ZipEntry(page));
                out.write(jpeg(60, 80, Color.GRAY));
                out.closeEntry();
            }
        }
        return file;
    }
}
