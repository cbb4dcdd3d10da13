package net.jaldatia.pangview.decompress;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.github.junrar.exception.RarException;

import java.io.IOException;

import net.jaldatia.pangview.PangView;

public final class ArchiveFactory {

  private ArchiveFactory()
  {
  }
  /**
   * Picks the format by the last three characters, ignoring case. Returns null for other
   * extensions or when Rar or Pdf fails. A path under 3 characters throws
   * StringIndexOutOfBoundsException.
   */
  public static IComicsFormat getArchive(String filepath) {

    Archive archive = null;
    WindowManager wm = (WindowManager) PangView.getInstance().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    String tmp = filepath.substring(filepath.length() - 3);

    // ZIP, CBZ
    if (tmp.equalsIgnoreCase("zip") || tmp.equalsIgnoreCase("cbz")) {
      try {
        archive = new Zip(filepath, display.getWidth(), display.getHeight());
      } catch (Exception e) {
        // If ZipFile cannot open the file, Zip2 is tried on the same path.
        archive = new Zip2(filepath, display.getWidth(), display.getHeight());
      }
    }
    else if (tmp.equalsIgnoreCase("rar") || tmp.equalsIgnoreCase("cbr")) { //CBR, RAR
      try {

        archive = new Rar(filepath, display.getWidth(), display.getHeight());
      } catch (IOException e) {
        e.printStackTrace();
      } catch (RarException e) {
        e.printStackTrace();
      }
    }
    else if (tmp.equalsIgnoreCase("pdf")) {  // PDF
      try {
        archive = new Pdf(filepath, display.getWidth(), display.getHeight());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return archive;
  }
} //// End of ArchiveFactory
