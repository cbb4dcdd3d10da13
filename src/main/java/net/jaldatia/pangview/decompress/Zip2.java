/*
 * Opens a zip archive through zip4j, lists its image entries as the archive's pages, and copies
 * one page at a time into a temporary file when asked. The constructor works out the display size
 * and opens the archive, then init() fills the inherited unordered map and screens list from the
 * entry headers. extract() streams the named entry's bytes into a file made by createTempFile and
 * returns it, or null after an IOException. After destroy() or a failed open, mZip is null and
 * getDirectoryName() returns an empty string.
 */
package net.jaldatia.pangview.decompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.jaldatia.pangview.utils.PangViewUtils;

public class Zip2 extends Archive {
    private ZipFile mZip;

    Zip2(String name, int width, int height) {
          /*
           * Set dimensions
           */
        displayWidth = width > 1080 ? width : 1080;
        // Height is scaled by the same ratio in integer arithmetic, so 720x1280 becomes 1080x1920;
        // width must be nonzero here.
        displayHeight = (height * displayWidth / width);

          /*
           * Open zip archive
           */
        try {
            this.mZip = new ZipFile(name);
        } catch (ZipException e) {
            e.printStackTrace();
            // Returning here skips init(), so mZip stays null and screens is not filled by this
            // class.
            return;
        }
        init();
    }


    @Override
    public void destroy() {
        mZip = null;
    }


    @Override
    public IComicsFormat.Type getType() {
        return IComicsFormat.Type.ZIP;
    }

    @Override
    protected String getDirectoryName() {

        if (mZip == null) {
            return "";
        } else {
            // Keeps the text between the last "/" and the last ".", so "/sdcard/comics/vol1.zip"
            // gives "vol1".
            return mZip.getFile().getAbsolutePath().substring(
                    mZip.getFile().getAbsolutePath().lastIndexOf("/") + 1
                    , mZip.getFile().getAbsolutePath().lastIndexOf("."));
        }
    }

    @Override
    protected File extract(String name, boolean first) {
        // The entry name also serves as the temp file prefix.
        return extract(name, name, first);
    }

    private File extract(String name, String prefix, boolean first) {


        BufferedInputStream is = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream dest = null;
        File outPath = null;

        try {
            FileHeader fileHeader = null;
            try {
                fileHeader = mZip.getFileHeader(name);
                zipInputStream = mZip.getInputStream(fileHeader);
            } catch (ZipException e) {
                e.printStackTrace();
            }

            is = new BufferedInputStream(zipInputStream, BUFFER_SIZE);

            // The flag only picks the suffix handed to createTempFile: "first" for the first page,
            // "tmp" otherwise.
            if (!first) {
                outPath = createTempFile(prefix, "tmp");
            } else {
                outPath = createTempFile(prefix, "first");
            }


            int cnt = 0;
            byte[] buf = new byte[BUFFER_SIZE];
            dest = new FileOutputStream(outPath);
            // read returns the byte count actually filled, and exactly that many bytes are
            // written, until -1 marks the end of the entry.
            while ((cnt = is.read(buf, 0, BUFFER_SIZE)) != -1) {
                dest.write(buf, 0, cnt);
            }
            // Both streams are flushed and closed before the file is returned, so its contents are
            // complete.
            dest.flush();
            is.close();
            dest.close();

            return outPath;
        } catch (IOException e) {
            // Each stream is closed in its own try, so a failure closing one doesn't skip closing
            // the other.
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, so there is no whole page to return.
        return null;
    }

    private void init() {

        // Compatible with CJK Filename
        List fileHeaderList = null;
        try {
            // The charset is set before the headers are read, so entry names come out decoded as
            // EUC-KR.
            mZip.setFileNameCharset("EUC-KR");

            fileHeaderList = mZip.getFileHeaders();
        } catch (ZipException e) {
            e.printStackTrace();

        }

        if (fileHeaderList != null) {
            // contains list of file header
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                if (!fileHeader.isDirectory()) {
                    String filename = fileHeader.getFileName();
                    // Only non-directory entries whose extension PangViewUtils.isImage accepts
                    // become pages.
                    if(PangViewUtils.isImage(PangViewUtils.getFileExtension(filename))) {
                        String keyName = PangViewUtils.makeDummyPage(filename);
                        // Entries are keyed by their makeDummyPage name, so a later entry with the
                        // same key replaces an earlier one.
                        unordered.put(keyName, filename);
                    }
                }
            }


            // screens takes the file names in the order the unordered map yields its keys.
            ArrayList<String> keys = new ArrayList<String>(unordered.keySet());

            screens = new ArrayList<String>(keys.size());
            for (int i = 0; i < keys.size(); i++) {
                screens.add(unordered.get(keys.get(i)));
            }

        } else {
            // fileHeaderList is null
            screens = new ArrayList<String>();
        }


    }

}
