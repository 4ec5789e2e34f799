/*
 * Loads an image for a page view in the background and shows it on the UI thread. doInBackground
 * downloads the URL into the shared ImageCache only when it is not already cached, then decodes
 * the bitmap from the cache. Any exception is printed and yields null. onPostExecute finds the
 * image and loading children of the remembered view, shows the bitmap and hides the loading view.
 */
package com.soltato.reader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.soltato.reader.image.ImageCache;

import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so that a pending load does not keep the page view reachable. Once the reference
     * is cleared, showBitmap does nothing.
     */
    WeakReference imageViewRef;

    public BitmapLoadTask(View imageView) {
        imageViewRef = new WeakReference(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected Bitmap loadBitmap(String... strings) {
        Bitmap bitmap = null;

        try {
            String url = strings[0];

            if (!ImageCache.getInstance().isCached(url)) {
                ImageCache.getInstance().downloadImage(strings[0]);
            }

            bitmap = ImageCache.getInstance().decodeBitmap(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        // A null bitmap, from a failed download or decode, leaves the loading view showing and the
        // image untouched.
        if (null != bitmap) {
            View view = (View) imageViewRef.get();

            if (null != view) {
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);

                View loadingView = view.findViewById(R.id.loading);
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
