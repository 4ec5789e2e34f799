/*
 * runInBackground forwards to clearImageCache, which empties ImageCache's database and then its
 * cached files, handing it a CancelChecker and a ProgressForwarder bound to this task so clearing
 * can stop early and report progress through reportProgress.
 */
package com.soltato.reader.task;

import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.image.ImageCache;

public class ClearImageCacheTask extends AbstractCallbackTask {

	@Override
	protected Object runInBackground(Object... args) {
		return clearImageCache((Void[])args);
	}

	public ClearImageCacheTask(TaskCallback callback) {
		super(callback);
	}

	protected Void clearImageCache(Void... params) {
		// Downloads stop before the cache is cleared and restart afterwards, even if clearing was
		// cancelled.
		DownloadManager.getInstance().stop();
		ImageCache.getInstance().clearDatabase();
		ImageCache.getInstance().clearCache(
				new CancelChecker(this),
				new ProgressForwarder(this)
				);
		// If stop or a clear step throws, this start is never reached.
		DownloadManager.getInstance().start();
		return null;
	}

	// Lets ProgressForwarder reach the protected publishProgress.
	void reportProgress(int done, int total) {
		// Callbacks receive this as an Integer array.
		publishProgress(new Integer[]{done, total});
	}
	
}
