package net.jaldatia.pangview.decompress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.jaldatia.pangview.cache.BitmapCache;
import net.jaldatia.pangview.utils.PangViewUtils;

public class Pdf extends Archive {

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;
    private String mFileName;

    private static final String DELIMITER = "__";

    Pdf(String filepath, int width, int height) throws IOException {
        // The target width is at least 1080 and the height keeps the screen's aspect, so 720x1280
        // gives 1080x1920.
        displayWidth = (width > 1080) ? width : 1080;
        displayHeight = (displayWidth * height) / width;
        mFileName = filepath;

        File file = new File(filepath);
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
            // No renderer owns the descriptor after this failure, so it is closed here before
            // rethrowing.
            mFileDescriptor.close();
            throw e;
        }
        init();
    }

    @Override
    public void destroy() {
        try {
            closeRenderer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Type getType() {
        return Type.PDF;
    }

    @Override
    public int getLength() {
          return mPdfRenderer.getPageCount();
    }

    @Override
    public int getLastIndex() {
        return getLength();
    }

    @Override
    protected String getDirectoryName() {

        if( mFileName == null ) {
            return "";
        }

        // "/sd/comics/book.pdf" gives "book", the temp subfolder for this file.
        return mFileName.substring(mFileName.lastIndexOf("/") + 1, mFileName.lastIndexOf("."));
    }

  @Override
  protected File extract(String entryName, boolean cover) {
	  // The page number sits between the last "__" and the four-character ".jpg" suffix:
	  // "book.pdf__12.jpg" gives 12.
	  int delimiterPos = entryName.lastIndexOf(DELIMITER);
	  int pageCnt = mPdfRenderer.getPageCount();

	File file = null;
    String pageStr = entryName.substring(0, entryName.length() - 4);
    int pageNum = Integer.valueOf(pageStr.substring(delimiterPos + DELIMITER.length()));
    // Numbers past the last page give null.
    if (pageNum >= pageCnt) {
        return null;
    }
    FileOutputStream outputStream = null;
    Bitmap bitmap = null;
    try {
    	if (cover == false) {
            file = createTempFile(entryName, "tmp");
    	} else {
            file = createTempFile(entryName, "first");
    	}
        // PdfRenderer allows one open page at a time, so the previous page is closed before the
        // next is opened.
        if (mCurrentPage != null) {
        	mCurrentPage.close();
        	mCurrentPage = null;
        }

        Log.d("", "bumbum " + String.valueOf(pageNum));
        mCurrentPage = mPdfRenderer.openPage(pageNum);
        // Pages wider than 2000 are scaled down: a 3000x4000 page renders as 2000x2666.
        float ratio = ((mCurrentPage.getWidth() < 2000) ? 1 : (2000f / mCurrentPage.getWidth()));
        bitmap = Bitmap.createBitmap((int)(mCurrentPage.getWidth() * ratio), 
                                          (int)(mCurrentPage.getHeight() *ratio), 
                                          Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The page is painted onto white because a new ARGB_8888 bitmap is transparent and areas
        // the PDF leaves untouched would turn black in the JPEG.
        canvas.drawColor(Color.WHITE);
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        
        outputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // The pixels now live only in the file; Archive decodes them again from disk.
        bitmap.recycle();
        outputStream.close();
    } catch (OutOfMemoryError ooe) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empties the bitmap cache and renders again into the same file. With the cache already
        // empty there is nothing left to free, so the page gives null.
        if (BitmapCache.getInstance().size() == 0) {
            return null;
        }
        BitmapCache.getInstance().trimToSize(0);
        return extract(entryName, cover);
    } catch (IOException e) {
        e.printStackTrace();
        return null;
    }
    return file;
  } 

  	private void closeRenderer() throws IOException {
	    // Closed in reverse order of opening: page, renderer, descriptor.
	    if (null != mCurrentPage) {
	      mCurrentPage.close();
	    }
	    if (null != mPdfRenderer) {
	    	mPdfRenderer.close();
	    }
	    if (null != mFileDescriptor) {
	        mFileDescriptor.close();
	    }
	}

  private void init() {
  	int pageNum = mPdfRenderer.getPageCount();
  	String title = mFileName.substring(mFileName.lastIndexOf(File.separator) + 1);
  	for (int idx = 0; idx < pageNum; idx++) {
  		// Page names keep the file's extension, while getDirectoryName strips it.
  		String page = title + DELIMITER + String.valueOf(idx) + ".jpg";
  		// The makeDummyPage key decides each page's place in screens through the TreeMap.
  		String keyName = PangViewUtils.makeDummyPage(page);
  		unordered.put(keyName, page);
  	}
    ArrayList<String> keyArray = new ArrayList<String>(unordered.keySet());
    screens = new ArrayList<String>(keyArray.size());
    for (int i = 0; i < keyArray.size(); i++) {
        // gets file names ordered by natural order
        screens.add(unordered.get(keyArray.get(i)));
    }
  }

} /// End of Pdf
