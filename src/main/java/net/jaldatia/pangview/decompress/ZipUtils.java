package net.jaldatia.pangview.decompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs the files of one folder into a zip that Zip can open again. */
public final class ZipUtils {

  private ZipUtils() {
  }

  /**
   * Writes every file directly inside folder, by name, into zipFile. Sub-folders are skipped.
   * Throws IOException when the folder cannot be listed or a file cannot be read or written.
   */
  public static void zip(String folder, String zipFile) throws IOException {
    File[] files = new File(folder).listFiles();
    if (files == null) {
      throw new IOException("Not a folder: " + folder);
    }
    Arrays.sort(files);
    byte[] buf = new byte[Archive.BUFFER_SIZE];
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
      for (File file : files) {
        if (!file.isFile()) {
          continue;
        }
        out.putNextEntry(new ZipEntry(file.getName()));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file), Archive.BUFFER_SIZE)) {
          int len;
          while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
          }
        }
        out.closeEntry();
      }
    }
  }
}
