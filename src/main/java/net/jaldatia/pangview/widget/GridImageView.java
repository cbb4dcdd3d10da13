package net.jaldatia.pangview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.jaldatia.pangview.decompress.ArchiveFactory;
import net.jaldatia.pangview.decompress.IComicsFormat;

/**
 * Thumbnail of one page of a comic file. The page is read off the main thread through the app's
 * archive classes (which cache it under the cache folder's "first" folder); a result that arrives
 * after the view was asked for another page is dropped.
 */
public class GridImageView extends ImageView {
    private String mRequest;

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows page of the comic at path; 0 is the cover. A missing or unreadable file leaves the
     * view empty.
     */
    public void loadBitmap(final String path, final int page) {
        final String request = path + "#" + page;
        mRequest = request;
        setImageBitmap(null);

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                IComicsFormat archive = null;
                try {
                    archive = ArchiveFactory.getArchive(path);
                    return archive == null ? null : archive.getPreviewPage(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (archive != null) {
                        archive.destroy();
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (request.equals(mRequest)) {
                    setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
