/*
 * Serves the image entries of a RAR archive through junrar for the shared Archive pipeline. init
 * walks the archive's file headers once and keeps only non-directory image entries. It stores each
 * header by entry name so extract can later stream that entry into its temp file. The junrar
 * archive stays open until destroy closes it and clears the header map.
 */
package net.jaldatia.pangview.decompress;

import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.jaldatia.pangview.cache.BitmapCache;
import net.jaldatia.pangview.utils.PangViewUtils;

  public class Rar extends Archive {

    // Class for Rar format comics
    private Map<String, FileHeader> mFileHeaderMap = new HashMap<String, FileHeader>();
    private com.github.junrar.Archive mRar;
    private File mFile;

    Rar( String filepath, int width , int height ) throws IOException, RarException {
      // Same display sizing as the other formats: at least 1080 wide with the screen's aspect.
      displayWidth = ( width > 1080) ? width : 1080;
      displayHeight = ( displayWidth * height) / width;
      mFile = new File(filepath);
      mRar = new com.github.junrar.Archive(mFile);
      init();
    }

    public void destroy() {
      try {
        mRar.close();
        // If close throws, the map is left filled.
        mFileHeaderMap.clear();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public Type getType() {
        return Type.RAR;
    }

    @Override
    protected String getDirectoryName() {
      // Base name of the archive without its extension, used as its temp subfolder.
      return mFile.getAbsolutePath().substring(mFile.getAbsolutePath().lastIndexOf("/") + 1, mFile.getAbsolutePath().lastIndexOf("."));
    }

  @Override
  protected File extract(String entryName, boolean cover) {
        // Names that init did not keep have no header and give null.
        final FileHeader fh  = mFileHeaderMap.get(entryName);
        FileOutputStream fOut = null;
        if( fh == null  ) {
          return  null ;
        }
        File tmp = null;
        try {
            if (cover == false) {
              tmp = createTempFile(entryName, "tmp");
            } else {
              tmp = createTempFile(entryName, "first");
            }
            fOut = new FileOutputStream(tmp);

            mRar.extractFile(fh, fOut);
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (RarException e) {
            e.printStackTrace();

            // Reopening the output truncates the file, so the second extraction starts from an
            // empty file; a second failure is only logged.
            try {
              fOut.close();
              fOut = new FileOutputStream(tmp);
            } catch (IOException e1) {
              e1.printStackTrace();
            }

            try {
              mRar.extractFile(fh, fOut);
              fOut.close();
            } catch (RarException | IOException e1) {
              e1.printStackTrace();
            }

        } catch (IOException e) {

          try {
            fOut.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }

          e.printStackTrace();
        } catch(OutOfMemoryError ooe) {
          try {
            if( fOut != null ) {
              fOut.close();
            }
          } catch (Exception e) {
              e.printStackTrace();
          }
          // Empties the bitmap cache and extracts again into the same file. With the cache already
          // empty there is nothing left to free, so the page gives null.
          if (BitmapCache.getInstance().size() == 0) {
            return null;
          }
          BitmapCache.getInstance().trimToSize(0);
          return extract(entryName, cover);
        }
        // Apart from a missing header and the empty-cache out-of-memory case, the file is returned
        // even when extraction threw, so callers decode whatever it holds.
        return tmp;
      }// Extracting End
  private void init() {
          for (final FileHeader fileHeader : mRar.getFileHeaders()) {
              String name = fileHeader.getFileNameString();
              // Directory entries are recognised by a trailing '/'.
              if (isDirectory(name)) { // Skip directories
                  continue;
              }
              String ext = PangViewUtils.getFileExtension(name);
              if (!PangViewUtils.isImage(ext)) { // Filter out non-image files
                  continue;
              }
              String keyName = PangViewUtils.makeDummyPage(name);
              unordered.put(keyName, name);
              // The map is keyed by the real name, the same value stored in screens and passed by
              // Archive to extract.
              mFileHeaderMap.put(name, fileHeader);
          }
          ArrayList<String> keyArray = new ArrayList<String>(unordered.keySet());
          screens = new ArrayList<String>(keyArray.size());
          for (int i = 0; i < keyArray.size(); i++) {
              // gets file names ordered by natural order
              screens.add(unordered.get(keyArray.get(i)));
          }
    }
  } /// End of Rar
