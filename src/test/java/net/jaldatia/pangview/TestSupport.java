package net.jaldatia.pangview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
        // Work still queued by an earlier test's model would land in this test's DB.
        Field worker = ComicsDataModel.class.getDeclaredField("mWorkerHandler");
        worker.setAccessible(true);
        Handler old = (Handler) worker.get(null);
        if (old != null) {
            old.getLooper().quit();
            old.getLooper().getThread().join(10000);
        }
        // A click's debounce is lifted by a message that an earlier test's looper may have dropped.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // The app closes the shared DB when the emulated process ends, so one must be open.
        new DbHelper(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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

    /** Lets the emulated clock run, so animations and delayed messages finish. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses a button of the dialog on top, framework or support AlertDialog alike. */
    public static void clickDialogButton(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView of the given type under root whose text is text. */
    public static <T extends android.widget.TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && text.contentEquals(((android.widget.TextView) root).getText())) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list whose TextView textId shows text, made as the list makes it. */
    public static View row(android.widget.ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((android.widget.TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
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

    /**
     * A JPEG page 100 px high whose width tells which page it is: 60 plus the number in its name
     * ("p10.jpg" is 70 wide), 300 for a two-page spread ("wide" in its name), or 20 for a long
     * strip ("long" in its name).
     */
    public static byte[] page(String name) throws IOException {
        String digits = name.replaceAll("[^0-9]", "");
        int width = name.contains("wide") ? 300 : name.contains("long") ? 20
                : 60 + (digits.isEmpty() ? 0 : Integer.parseInt(digits));
        return jpeg(width, 100, Color.GRAY);
    }

    /** A zip on the emulated storage holding the pages named, in the order given. */
    public static File zip(String name, String... pages) throws IOException {
        File file = storage(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String page : pages) {
                out.putNextEntry(new ZipEntry(page));
                out.write(page(page));
                out.closeEntry();
            }
        }
        return file;
    }

    /** A RAR 4 archive holding the pages named, stored without compression. */
    public static File rar(String name, String... pages) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        rarBlock(out, 0x73, 0, new byte[6]);
        for (String page : pages) {
            byte[] data = page(page);
            byte[] fileName = page.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteBuffer header = ByteBuffer.allocate(25 + fileName.length).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                    .putInt(0x50210000).put((byte) 20).put((byte) 0x30).putShort((short) fileName.length)
                    .putInt(0x20).put(fileName);
            rarBlock(out, 0x74, 0x8000, header.array());
            out.write(data);
        }
        rarBlock(out, 0x7b, 0x4000, new byte[0]);
        File file = storage(name);
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        }
        return file;
    }

    private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        ByteBuffer block = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        block.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        crc.update(block.array());
        out.write((int) crc.getValue() & 0xff);
        out.write(((int) crc.getValue() >> 8) & 0xff);
        out.write(block.array(), 0, block.capacity());
    }

    /** Waits until the library model has read the DB. */
    public static void modelReady() throws Exception {
        final ComicsDataModel model = ComicsDataModel.getInstance();
        final Field state = ComicsDataModel.class.getDeclaredField("mInitialState");
        state.setAccessible(true);
        waitUntil(() -> "DONE".equals(String.valueOf(state.get(model))));
    }
}
