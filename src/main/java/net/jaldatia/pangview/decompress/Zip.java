/*
 * Serves the image entries of a ZIP or CBZ file through java.util.zip.ZipFile for the shared
 * Archive pipeline. init lists the non-directory image entries into screens. extract looks an
 * entry up by name and copies its bytes into the temp file in 16 KiB chunks. The ZipFile stays
 * open from construction until destroy.
 */
package net.jaldatia.pangview.decompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.jaldatia.pangview.utils.PangViewUtils;

/** Archive for Zip and Cbz files */
public class Zip extends Archive {

  private ZipFile mZip;
  public Zip(String filepath, int width, int height)
    throws IOException {
    displayWidth = (width > 1080) ? width : 1080;
    displayHeight = (displayWidth * height) / width;
    try {
      mZip = new ZipFile(filepath);
    }
    catch(IOException e) {
      e.printStackTrace();
      mZip = null;
      // The cause is dropped; ArchiveFactory catches any exception from this constructor and tries
      // Zip2 instead.
      throw new IOException(); 
    }
    init();
  }

  public void destroy() {
    try {
      if (mZip != null) {
        mZip.close();
        // Cleared so a second destroy does nothing and getDirectoryName then returns "".
        mZip = null;
      }
    }
    catch (IOException e) {
      // ignored
    }
  }

  @Override
  public Type getType() {
    return Type.ZIP;
  }

  @Override
  protected String getDirectoryName() {

    if (mZip == null) {
      return "";
    }

    return mZip.getName().substring(mZip.getName().lastIndexOf("/") + 1, 
                                         mZip.getName().lastIndexOf("."));
  }

  @Override
  protected File extract(String name, boolean cover) {
    ZipEntry entry = mZip.getEntry(name);
    // A name not in the archive gives a null entry, and entry.getName() then throws
    // NullPointerException.
    return extract(entry, entry.getName(), cover);
  }

   private File extract(ZipEntry zipEntry, String entryName, boolean cover) {
       BufferedInputStream bufIn = null;
       FileOutputStream bufOut = null;
       File tmp = null;
       try {
     	 bufIn = new BufferedInputStream(getInputStream(zipEntry), BUFFER_SIZE);
	     if (cover == false) {
            // An entry refused by createTempFile throws IllegalArgumentException past this method,
            // where getBitmapFromEntryIfNeeded catches it.
            tmp = createTempFile(entryName, "tmp");
	     } else {
            tmp = createTempFile(entryName, "first");
	     }
	 bufOut = new FileOutputStream(tmp);
       
	 byte[] buf = new byte[BUFFER_SIZE]; 
	 int len; 
	 while((len = bufIn.read(buf, 0, BUFFER_SIZE)) != -1) { 
             bufOut.write(buf, 0, len); 
	 }
	 bufOut.flush(); 
	 bufOut.close(); 
	 bufIn.close(); 
       } catch (IOException e) { 
	 e.printStackTrace();
	 if (bufIn != null) try {
	     bufIn.close(); 
	 } catch (IOException e1) { 
	     e1.printStackTrace();
	 }
	 if (bufOut != null) try {
	     bufOut.close();
	 } catch (IOException e1) {
	     e1.printStackTrace();
	 }
       } 
       return tmp;
   } 

  private InputStream getInputStream(ZipEntry entry)
    throws IOException
  {
    return mZip.getInputStream(entry);
  }

  private void init() {

    Enumeration<? extends ZipEntry> entries = mZip.entries();
    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();
      if (entry.isDirectory())
        continue;

      String name = entry.getName();
      String ext = PangViewUtils.getFileExtension(name);
      if (!PangViewUtils.isImage(ext)) {
        continue;
      }
      // The makeDummyPage key decides the entry's place in screens through the TreeMap.
      String keyName = PangViewUtils.makeDummyPage(name);
      unordered.put(keyName, name);
    }
    ArrayList<String> keyArray = new ArrayList<String>(unordered.keySet());
    screens = new ArrayList<String>(keyArray.size());
    for (int i = 0; i < keyArray.size(); i++)
    {
      screens.add(unordered.get(keyArray.get(i)));
    }
  }

} ///// End of Zip
