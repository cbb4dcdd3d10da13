/*
 * Turns entries of a comic container into display-sized bitmaps; subclasses list the image entries
 * in screens and write a requested entry to disk through extract. A page request goes to
 * getBitmap, then getBitmapFromEntryIfNeeded, which extracts the entry and reads only its bounds.
 * resampleAndSave then decodes it with a sample size and overwrites the same temp file with a
 * JPEG. Temp files live under the cache folder in "tmp" for pages and "first" for covers, one
 * subfolder per archive, and their paths double as BitmapCache keys. Subclass constructors must
 * set displayWidth, displayHeight and screens before any page call.
 */
package net.jaldatia.pangview.decompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.cache.BitmapCache;

public abstract class Archive implements IComicsFormat {

  static final int BUFFER_SIZE = 16384;   // extraction
  ArrayList<String> screens = null;         // Entry names of the pages in display order
  /**
   * Keys from PangViewUtils.makeDummyPage map to the real entry names; the TreeMap keeps keys in
   * String order, which subclasses copy into screens.
   */
  TreeMap<String, String> unordered = new TreeMap<>();

  /**
   * Target page size in pixels, set by subclass constructors and read by calculateSampleSize.
   */
  int displayWidth = 0;
  int displayHeight= 0;
  private String mDataFolder;
  Archive() {
    // All temp files go below the application's cache directory.
    mDataFolder = PangView.getInstance().getCacheDir().getAbsolutePath();
  }

  public Bitmap getPreviewPage(int pageNumber) {
    if (screens == null) {
      return null;
    }

    // Only the upper bound is checked here, so a negative page number reaches screens.get and
    // throws IndexOutOfBoundsException; previews are decoded as covers.
    if (screens.size() > pageNumber) {
      return getBitmap(screens.get(pageNumber), true);
    }
    return null;
  }

  public boolean isCached(int pageNumber) {
    if (pageNumber < 0 || pageNumber >= screens.size()) {
      return false;
    }
    // The key is the page's "tmp" path, which getTempFilePath gives only once the file exists, so
    // a page counts as cached only after extraction and a BitmapCache hit on that path.
    String bitmapKey = getTempFilePath(screens.get(pageNumber), false);
    boolean result = false;
    if (bitmapKey != null && bitmapKey.length() > 0) {
      result = BitmapCache.getInstance().contains(bitmapKey);
    }
    return result;
  }

  public Bitmap getScreen(int pageNumber) {
    if (pageNumber < 0 || pageNumber >= screens.size()) {
      return null;
    }
    return getBitmap(screens.get(pageNumber), false);
  }

  public Bitmap getFirst() {
    if (screens.size() > 0) {
      return getBitmap(screens.get(0), true);
    }
    return null;
  }

  public int getLength() {
    return screens != null ? screens.size() : 0;
  }

  public int getLastIndex() {
    return screens != null ? screens.size() : 0;
  }

  @Override
  public abstract void destroy();

  @Override
  public abstract Type getType();

  boolean isDirectory(String fileName) {
    // An empty name throws StringIndexOutOfBoundsException.
    return fileName.charAt(fileName.length() - 1) == '/';
  }

  private Bitmap getBitmapFromEntryIfNeeded(String path, boolean decode, boolean cover) {
    Bitmap bitmap = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only width and height are read, no pixels are allocated; if the file cannot be decoded
    // BitmapFactory leaves outWidth and outHeight at -1.
    options.inJustDecodeBounds = true;
    try {
      // A null File from extract throws NullPointerException here, which the catch turns into a
      // null result.
      BitmapFactory.decodeFile(extract(path, cover).getPath(), options);
      bitmap = resampleAndSave(path, options.outWidth, options.outHeight, cover);
    } catch (Exception e1) {
      e1.printStackTrace();
      return null;
    }
    // With decode true the resampled bitmap is dropped and only the JPEG on disk is kept; every
    // call shown passes false.
    if (bitmap != null && decode) {
      bitmap.recycle();
      bitmap = null;
    }
    return bitmap;
  }

  protected abstract File extract(String entryName, boolean cover);

  protected abstract String getDirectoryName();

  File createTempFile(String entryName, String type) {
    String dir = getDirectoryName();
    File full = new File(this.getDataFolder(), type + "/" + dir);
    // Canonical paths resolve "..", so an entry such as "../x.jpg" that would land outside the
    // folder is refused.
    if (!isInside(full, new File(full, entryName))) {
      throw new IllegalArgumentException("Entry outside of extraction directory: " + entryName);
    }
    full.mkdirs();
    // Entry names with a relative path need their parent directories created
    if (entryName.contains(File.separator)) {
      String left = entryName.substring(0, entryName.lastIndexOf(File.separator)); 												
      String right = entryName.substring(entryName.lastIndexOf(File.separator) + 1);
      File extOutputFile = new File(full, left);
      extOutputFile.mkdirs();
      return new File(extOutputFile, right);
    } else {
      return new File(full, entryName);
    }
  }

  private static boolean isInside(File base, File target) {
    try {
      // The trailing separator stops a sibling such as ".../tmpx" from passing as inside
      // ".../tmp"; an IOException counts as outside.
      String basePath = base.getCanonicalPath() + File.separator;
      return target.getCanonicalPath().startsWith(basePath);
    } catch (IOException e) {
      return false;
    }
  }

  // Return the bitmap from the BitmapCache if cached,
  // or else decode the rescaled bitmap for it
  private Bitmap getBitmap(String path, boolean cover) {
    String key = getTempFilePath(path, cover);
    // A key exists only when the temp file is already on disk.
    if (key != null && key.length() > 0) {
      Bitmap bitmap = BitmapCache.getInstance().getBitmap(key);
      if (bitmap == null) {
        Log.d("", "decoding " + key);
        // resample has already stored the bitmap under this same path, so this put repeats that
        // entry.
        bitmap = getBitmapFromEntryIfNeeded(path, false, cover); //Internally implements caching logic					
        BitmapCache.getInstance().putBitmap(key, bitmap);
      }
      return bitmap;
    } else {
      // Key may be null before the entry has been extracted
      Bitmap bitmap = getBitmapFromEntryIfNeeded(path, false, cover);
      if (bitmap == null) {
        key = getTempFilePath(path, cover);
        if (key != null && key.length() > 0) {
          bitmap = getBitmapFromEntryIfNeeded(path, false, cover); // Internally implements caching logic				   
          if (bitmap == null) {
            bitmap = getBitmapFromEntryIfNeeded(path, false, cover); // Retry once more if decoding still failed
            BitmapCache.getInstance().putBitmap(key, bitmap);
          }
        } else {
          return null;
        }
      }
      return bitmap;
    }
  }

  private String getTempFilePath(String entryName, boolean cover) {
    File tmp;
    try {
      // Covers and pages use separate folders so one entry can be kept at two sample sizes.
      if (cover == false) {
        tmp = createTempFile(entryName, "tmp");
      } else {
        tmp = createTempFile(entryName, "first");
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return null;
    }
    // Null when the entry escapes the folder or has not been extracted yet.
    if (tmp.exists()) {
      return tmp.getPath();
    }
    return null;
  }

  private int calculateSampleSize(int originWidth, int originHeight, boolean extra) {
    int temp = 0;
    int sampleSize = 1;
    // Integer division makes width/height fall below 0.3 only when the quotient is 0, that is for
    // pages taller than wide; with displayWidth 1080 a 2160x3000 page targets 1080, giving sample
    // 2.
    if (!extra) {
      if ((originWidth / originHeight) < 0.3) {
        if (displayWidth <= originWidth) {
          temp = displayWidth;
        } else {
          temp = originWidth;
        }
      } else if (originWidth > (displayWidth * 2)) {
        temp = (originWidth * displayHeight) / originHeight;
      } else {
        // Other widths keep full size, sample 1.
        temp = originWidth;
      }
    } else {
      // Covers always target the display width, so a 3240-wide cover gives sample 3.
      temp = displayWidth;
    }

    // BitmapFactory rounds this down to a power of two when decoding.
    sampleSize = (int) Math.round(Math.ceil((float) originWidth / (float) temp));
    return sampleSize;
  }

  private String saveBitmap(String path, Bitmap bitmap, boolean cover) {
    FileOutputStream out = null;
    try {
      File tmp;
      if (cover == false) {
        // This is the same file the bitmap was just decoded from, so the next decode reads the
        // smaller JPEG.
        tmp = createTempFile(path, "tmp");
      } else {
        tmp = createTempFile(path, "first");
      }
      out = new FileOutputStream(tmp);

      // A failed compress returns null; resampleAndSave ignores the returned path.
      boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();
      if (result) {
        return tmp.getPath();
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (out != null) {
        try {
          out.close();
        } catch (Exception e1) { /* ignored */ }
      }
    }
    return null;
  }

  private Bitmap resample(String path, int sampleSize) {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inSampleSize = sampleSize;

    Bitmap bitmap = null;
    if (path != null && path.length() > 0) {
      // The file path is the cache key, so a temp file already resampled is not decoded again.
      bitmap = BitmapCache.getInstance().getBitmap(path);
      if (bitmap == null) {
        try {
          bitmap = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
          // sometimes the out of memory error happens because something else
          // is holding onto the bitmap cache. Flush the cache and try again
          BitmapCache.getInstance().evictAll();
          try {

            bitmap = BitmapFactory.decodeFile(path, opt);

          } catch (OutOfMemoryError fatal) {
            // if we still can't decode the bitmap, give up
            throw new RuntimeException("Not enough memory for this comics");
          }
        }
        BitmapCache.getInstance().putBitmap(path, bitmap);
      }
    }
    return bitmap;
  }

  // Resample the given entry with calculated sampleSize
  private Bitmap resampleAndSave(String path, int originWidth, int originHeight, boolean cover) {
    String tmp = getTempFilePath(path, cover);
    Bitmap bitmap = null;
    int smpl = calculateSampleSize(originWidth, originHeight, cover);
    // With no temp file on disk nothing is decoded or saved and null comes back.
    if (tmp != null) {
      bitmap = resample(tmp, smpl);
      saveBitmap(path, bitmap, cover);
    }
    return bitmap;
  }

  private String getDataFolder() {
    return mDataFolder;
  }
}
