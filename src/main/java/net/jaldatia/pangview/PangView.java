/*
 * Application subclass that starts before any screen and holds process-wide state: a static
 * instance handle, one event Bus, the maximum texture size and a password lock flag. At creation
 * it loads the texture size from preferences, or measures it once through OpenGL and saves it. It
 * then registers a lifecycle callback that counts started activities. That counter sets the lock
 * back to true when the first activity starts and when the last one stops, so isLocked() reports
 * true again after the app returns from the background until unlock() is called. Low memory
 * empties the shared bitmap cache, and termination closes the database.
 */
package net.jaldatia.pangview;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.squareup.otto.Bus;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import net.jaldatia.pangview.cache.BitmapCache;
import net.jaldatia.pangview.databases.DbHelper;

public class PangView extends Application {
    /**
     * Written only in onCreate, so any read before that sees the default 0.
     */
    public static int MAX_TEXTURE_SIZE;
    /**
     * Starts as true, so the app counts as locked until unlock() runs.
     */
    static boolean sPasswordEnabled = true;
    private static PangView sInstance;
    private Bus BUS = new Bus();
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                // Number of activities that have started and not yet stopped; the guard in
                // onActivityStopped keeps it from going below zero.
                private int running = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    running++;
                    // A count that moves from 0 to 1 means the app has come to the foreground, so
                    // the lock is restored.
                    if (running == 1) {
                        sPasswordEnabled = true;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (running > 0) {
                        running--;
                    }
                    if (running == 0) {
                        sPasswordEnabled = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    @Override
    public void onCreate() {
        sInstance = this;
        SharedPreferences pref = this.getSharedPreferences(Constants.SHARED_PREFERENCE,
                MODE_PRIVATE);
        MAX_TEXTURE_SIZE = pref.getInt(Constants.PREF_KEY_MAX_TEXTURE_SIZE, -1);

        // Both -1, the key's default, and 0 count as not measured, so a saved 0 is measured again
        // on the next launch.
        if (MAX_TEXTURE_SIZE == -1 || MAX_TEXTURE_SIZE == 0) {
            try {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
                IntBuffer maxSize = IntBuffer.allocate(1);
                gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize);
                MAX_TEXTURE_SIZE = maxSize.get();

                // A reported value under 1024 is replaced by 4096, so 512 becomes 4096 while 8192
                // is kept.
                if (MAX_TEXTURE_SIZE < 1024) {
                    MAX_TEXTURE_SIZE = 4096;
                }

                pref.edit().putInt(Constants.PREF_KEY_MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE)
                        .apply();

            } catch (Exception | LinkageError e) {
                // Any exception while querying GL, or a platform without GL's native library,
                // falls back to 4096. The value is stored so the query is not repeated on the
                // next launch.
                MAX_TEXTURE_SIZE = 4096;
                pref.edit().putInt(Constants.PREF_KEY_MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE).apply();
            }
        }

        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        super.onCreate();
    }

    @Override
    public void onTerminate() {
        DbHelper.closeDB();

        super.onTerminate();
    }

    public static PangView getInstance() {
        return sInstance;
    }

    public Bus getBus() {
        return BUS;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapCache.getInstance().evictAll();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only levels below TRIM_MEMORY_UI_HIDDEN reach the superclass, and UI_HIDDEN and all
        // higher levels stop here.
        if (level < TRIM_MEMORY_UI_HIDDEN) {
            super.onTrimMemory(level);
        }
    }

    public static void unlock() {
        sPasswordEnabled = false;
    }

    public static boolean isLocked() {
        return sPasswordEnabled;
    }
}
