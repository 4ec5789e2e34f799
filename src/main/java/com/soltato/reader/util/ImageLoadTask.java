/*
 * Decodes one image through ImageLoader off the UI thread. It stores the bitmap in the loader's
 * memory cache, then shows it with a fade-in. The view is updated only if it still holds this
 * task's placeholder, so a recycled view showing another URL is left alone.
 */
package com.soltato.reader.util;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask {

    final ImageLoader loader;
    /**
     * Weak, so a pending download does not keep a discarded view alive.
     */
    private final WeakReference imageViewRef;
	private int width, height;
    /**
     * Set on the background thread. ImageLoader.shouldReload reads it to decide whether to cancel
     * this task or reuse it.
     */
    String url;
    
    // ============================================================================================

    public ImageLoadTask(ImageLoader loader, ImageView imageView, int width, int height) {
    	super();
    	
    	this.loader = loader;
        imageViewRef = new WeakReference(imageView);
        this.width = width;
        this.height = height;
    }

    // ============================================================================================
    
    @Override
    protected Object doInBackground(Object[] params) {
    	return loadBitmap((String[])params);
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	showBitmap((Bitmap)result);
    }
    
    /**
     * Download image in background
     */
    protected Bitmap loadBitmap(String... params) {
		url = params[0];
    	return loader.decodeBitmap(url, width, height);
    }

    /**
     * Callback
     */
    protected void showBitmap(Bitmap bitmap) {
    	// clear bitmap if task is cancelled
    	if (isCancelled())
    		bitmap = null;
    	
    	// The key must match the one loadImage builds. For width 100 and height 80 it is 100x80-
    	// followed by the URL. putCache ignores a null bitmap, so cancelled or failed loads cache
    	// nothing.
    	loader.putCache(loader.cacheKey(width, height, url), bitmap);
    	
    	if (imageViewRef != null) {
    		ImageView imageView = (ImageView) imageViewRef.get();
    		// taskOf returns null for a collected view or one without our placeholder, so no
    		// update happens then.
    		if (this == loader.taskOf(imageView) && bitmap != null) {
    			imageView.setImageBitmap(bitmap);
    			
				// create animation
				ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f);
				animator.setDuration(300);
				animator.start();
    			
    			imageView.setVisibility(View.VISIBLE);
    		}
    	}
    }
}
