/*
 * Exports one cached image in the background and hands back the String result of exportImage, or
 * null when the device is offline.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ImageCache;

import java.io.IOException;

/**
 * Exports the cached image for a URL.
 */
public class SaveImageTask extends AbstractCallbackTask {

	/**
	 * The URL under which the image cache looks up the image to export.
	 */
	private String url;

	@Override
	protected Object runInBackground(Object... args) throws IOException {
		return saveImage((Void[])args);
	}
	
	public SaveImageTask(String url, TaskCallback callback) {
		super(callback);
		this.url = url;
	}

	protected String saveImage(Void... params) throws IOException {
		// Offline returns a null result rather than an error; an IOException goes to onError.
		return ConnectivityReceiver.isConnected()
			? ImageCache.getInstance().exportImage(url)
			: null;
	}
}
