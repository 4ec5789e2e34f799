package com.soltato.reader.util;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.soltato.reader.Application;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.task.TaskExecutor;

import java.util.concurrent.RejectedExecutionException;

/**
 * Load images
 */
public class ImageLoader {

	private LruCache memoryCache;

	private static ImageLoader instance = null;
	
	private static final ImageCache bitmapStore = ImageCache.getInstance();
	
	// ============================================================================================
	
	/**
	 * Constructor
	 */
	private ImageLoader() {
		Application app = Application.getInstance();
		ActivityManager am =(ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
		int heapSize = am.getMemoryClass();
		// Uses an eighth of the per-app memory class, in bytes. 64 MB gives 8,388,608.
		// BitmapMemoryCache weighs entries in bytes too.
		int cacheSize = heapSize * 1024 * 1024 / 8;
		 
		memoryCache = new BitmapMemoryCache(this, cacheSize);
	}
	
	/**
	 * Singleton
	 */
	public synchronized static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}
	
	// ============================================================================================
	
	/**
	 * Load bitmap to an image view
	 */
	public void loadImage(String imageUrl, ImageView imageView) {
		loadImage(imageUrl, imageView, 0, 0, false);
	}
	
	/**
	 * A width and height of 0 mean full size. Lookup order is the memory cache, then the file
	 * cache when persist is set, then the network. Every hit fades in over 300 ms.
	 */
	public void loadImage(String imageUrl, ImageView imageView, int width, int height, boolean persist) {
		if (imageUrl == null)
			return;
		
		// try to get bitmap from memory cache
		String key = cacheKey(width, height, imageUrl);
		Bitmap bitmap = getCached(key);
		if (bitmap == null) {
			
			// try to get bitmap from file cache
			if (persist && bitmapStore.isCached(imageUrl)) {
				bitmap = bitmapStore.decodeBitmap(imageUrl);
				if (bitmap != null) {
					if (width != 0 || height != 0)
						bitmap = ImageCache.scaleBitmap(bitmap, width, height, true);
					putCache(key, bitmap);
					imageView.setImageBitmap(bitmap);

					// create animation
					ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f);
					animator.setDuration(300);
					animator.start();

					imageView.setVisibility(View.VISIBLE);
					return;
				}
			}

			// get bitmap from network
			startLoad(imageUrl, imageView, width, height);
		}
		else {
			// Cancels any pending load for another URL, so it cannot overwrite this bitmap later.
			// The return value is not needed here.
			shouldReload(imageUrl, imageView);

			imageView.setImageBitmap(bitmap);

			// create animation
			ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f);
			animator.setDuration(300);
			animator.start();
			
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Load bitmap in current thread
	 * 
	 * @param width 0 = big image
	 * @param height 0 = big image
	 */
	public Bitmap getBitmap(String imageUrl, int width, int height) {
		// try to get bitmap from memory cache
		String key = cacheKey(width, height, imageUrl);
		Bitmap bitmap = getCached(key);
		if (bitmap == null) {
			bitmap = bitmapStore.loadBitmap(imageUrl, width, height);
			
			if (bitmap != null)
				putCache(key, bitmap);
		}
		return bitmap;
	}

	// ============================================================================================
	
	/**
	 * Image cache key
	 */
	final String cacheKey(int width, int height, String imageUrl) {
		// Sized entries get their own key, e.g. 120x80-<url>, so a scaled copy never replaces the
		// full-size one stored under the bare url.
		if (width != 0 || height != 0)
			return width + "x" + height + "-" + imageUrl;
		return imageUrl;
	}
	
	/**
	 * Load bitmap to image view
	 */
	private void startLoad(String imageUrl, ImageView imageView, int width, int height) {
		if (imageUrl == null) {
			imageView.setImageDrawable(null);
			return;
		}
		
		// check if task is downloading image; the view's pending load of another URL is cancelled
		if (bitmapStore.isDownloading(imageUrl)) {
			shouldReload(imageUrl, imageView);
			return;
		}

		// check if task already create
		if (shouldReload(imageUrl, imageView)) {
			// create task
			ImageLoadTask task = new ImageLoadTask(this, imageView, width, height);
			// The placeholder links the view to its task before execute, so a later call on the
			// same view can find and cancel it.
			PlaceholderDrawable placeHolder = new PlaceholderDrawable(task);
			imageView.setImageDrawable(placeHolder);

			try {
				TaskExecutor.execute(task, new String[]{imageUrl});
			}
			catch (RejectedExecutionException ex) {
				// executor refused the task, skip loading
			}
		}
	}
	
	/**
	 * Returns false only when the view's task has the same URL. task.url is set once the task
	 * starts running, so a queued task is cancelled and replaced.
	 */
	private static boolean shouldReload(String imageUrl, ImageView imageView) {
		boolean reload = true;
		
		ImageLoadTask task = taskOf(imageView);
		if (task != null) {
			String taskUrl = task.url;
			if (taskUrl == null || !taskUrl.equals(imageUrl))
				task.cancel(true);
			else
				reload = false;
		}
		return reload;
	}
	
	/**
	 * Get task associated with image view
	 */
	static ImageLoadTask taskOf(ImageView imageView) {
		// Null when the view is null, shows no placeholder, or the task was collected.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof PlaceholderDrawable) {
				return ((PlaceholderDrawable)drawable).getTask();
			}
		}
		return null;
	}
	
	/**
	 * Decode bitmap from an external source: local file, file downloaded
	 * from the network, etc.
	 */
	final Bitmap decodeBitmap(String imageUrl, int width, int height) {
		ImageCache bitmapStore = ImageCache.getInstance();
		Bitmap bitmap = null;
		try {
			// With a size requested and no cached file, the scaled bitmap is loaded directly and
			// the file step is skipped. Otherwise the full image is downloaded first.
			if (!bitmapStore.isCached(imageUrl)) {
				// load a scaled bitmap directly when a size is requested
				if (width != 0 || height != 0) 
					return bitmapStore.loadBitmap(imageUrl, width, height);
				else
					bitmapStore.downloadImage(imageUrl);
			}
			
			bitmap = bitmapStore.decodeBitmap(imageUrl);
			bitmap = ImageCache.scaleBitmap(bitmap, width, height, true);
		}
		catch (Throwable ex) {
			// Any failure yields null.
			ex.printStackTrace();
		}
		return bitmap;
	}
	
	// ============================================================================================
	
	/**
	 * Put image to memory cache
	 */
	void putCache(String key, Bitmap bitmap) {
		// Cancelled tasks pass a null bitmap, so nothing is cached for them.
		if (key == null || bitmap == null)
			return;
		memoryCache.put(key, bitmap);
	}
	
	/**
	 * Get image from cache
	 */
	private Bitmap getCached(String key) {
		return (Bitmap)memoryCache.get(key);
	}

	// ============================================================================================

	/**
	 * Clear bitmap loading cache
	 */
	public void clearCache() {
		try {
			memoryCache.evictAll();
		}
		catch (Throwable ex) {
			// avoid crash
		}
		// Hints the VM to reclaim the evicted bitmaps.
		System.gc();
	}
}
