/*
 * Loads one comic page bitmap off the UI thread and hands it to a callback. Call setData before
 * execute; doInBackground then asks the comic for the page, and onPostExecute delivers it with the
 * fromPrevious flag.
 */
package net.jaldatia.pangview.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import net.jaldatia.pangview.decompress.IComicsFormat;

public class LoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Set when background work starts and cleared on cancel or after delivery; onPostExecute
     * delivers only while it is true.
     */
    private boolean mBackground = false;
    private IComicsFormat mZipComic = null;
    private int mCurrentPage;
    private LoadAsyncTaskCallback mCallback;
    private boolean mPrevious;

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mBackground = false;
    }

    /**
     * Must run before execute, since doInBackground uses the comic without a null check.
     * fromPrevious is passed back to the callback.
     */
    public void setData(int page, IComicsFormat zipComic, LoadAsyncTaskCallback callback, boolean fromPrevious) {

        this.mCurrentPage = page;
        this.mZipComic = zipComic;
        this.mCallback = callback;
        this.mPrevious = fromPrevious;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (!mBackground) {
            return;
        }
        mBackground = false;

        if (mCallback != null) {
            mCallback.onResult(bitmap, mPrevious);
        }

        // Cleared so the finished task stops holding the callback.
        mCallback = null;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        mBackground = true;
        return mZipComic.getScreen(mCurrentPage);
    }

    public interface LoadAsyncTaskCallback {
        void onResult(Bitmap bitmap, boolean fromPrevious);
    }
}
