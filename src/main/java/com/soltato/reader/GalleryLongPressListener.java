/*
 * Passes image long presses from the content widget on to the content fragment, which it holds for
 * the listener's whole lifetime.
 */
package com.soltato.reader;

import com.soltato.reader.widget.ImageLongPressListener;

class GalleryLongPressListener implements ImageLongPressListener {
	final ContentFragment fragment;
	GalleryLongPressListener(ContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onImageLongPress(String imageUrl) {
		// A long press on an image opens the gallery at that URL.
		fragment.openImageGallery(imageUrl);
	}
}
