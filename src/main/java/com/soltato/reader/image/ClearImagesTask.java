/*
 * Asks the application's content resolver, off the main thread, to delete at the images content
 * URI with no selection; any failure is printed and swallowed, and the result is null.
 */
package com.soltato.reader.image;

import android.net.Uri;
import android.os.AsyncTask;

import com.soltato.reader.Application;

final class ClearImagesTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		return deleteImages((Void[])params);
	}

	protected Void deleteImages(Void... params) {
		try {
			Application.getInstance().getContentResolver()
			.delete(Uri.parse("content://com.soltato.reader.contents/images"), null, null);
		} catch (Throwable t) { t.printStackTrace(); }
		return null;
	}
	
}
