/*
 * Process-wide LRU cache of bitmaps keyed by string, with a budget in bytes of half the VM's
 * maximum heap. Each bitmap counts as row bytes times height, and the least recently used entries
 * are evicted once the total exceeds the budget.
 */
package net.jaldatia.pangview.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {
    private static BitmapCache instance;

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private static int getDefaultLruCacheSize() {
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        return maxMemory / 2;
    }

    private BitmapCache() {
        super(getDefaultLruCacheSize());
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // E.g. a 1000 px wide ARGB_8888 bitmap has 4000 row bytes; at 1500 px high it counts
        // 6,000,000.
        return value.getRowBytes() * value.getHeight();
    }

    public boolean contains(String key) {
        // Goes through get, so a hit also marks the entry as recently used.
        if(super.get(key) == null) {
            return false;
        } else {
            return true;
        }
    }

    public Bitmap getBitmap(String key) {
        return this.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache.put rejects null keys and values by throwing; here they are skipped.
        if (key != null && bitmap != null) {
            this.put(key, bitmap);
        }
    }
}
