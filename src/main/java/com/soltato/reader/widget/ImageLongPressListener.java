/*
 * Receives the URL that the web view reports for an image that was long-pressed in an ItemView.
 */
package com.soltato.reader.widget;

public abstract interface ImageLongPressListener {
	public abstract void onImageLongPress(String str);
}
