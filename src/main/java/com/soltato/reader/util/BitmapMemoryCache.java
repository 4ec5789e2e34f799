/*
 * A least-recently-used bitmap cache whose capacity is counted in bytes rather than entries,
 * because sizeOf reports each bitmap's memory size.
 */
package com.soltato.reader.util;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapMemoryCache extends LruCache {

	final ImageLoader loader;
	
	// ============================================================================================
	
	BitmapMemoryCache(ImageLoader loader, int size) {
		super(size);
		this.loader = loader;
	}

	// ============================================================================================
	
	@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize((String)key, (Bitmap)value);
	}
	
	/**
	 * Calculate bitmap size
	 */
	protected int bitmapSize(String key, Bitmap bitmap) {
		// Row bytes times rows gives the pixel buffer size, for example 400 bytes per row and 100
		// rows is 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
