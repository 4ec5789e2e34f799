/*
 * Pool task that downloads one image and reports the outcome to its listener. A cancel or a
 * missing network is reported as cancelled, and an image already cached counts as success. An
 * image that another process is fetching is reported as cancelled so it stays pending; otherwise
 * fetchImage decides between success and error.
 */
package com.soltato.reader.image;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ConnectivityReceiver;

class DownloadTask implements Runnable {
	final DownloadManager manager;
	final int imageId;
	final String url;
	final DownloadListener listener;

	DownloadTask(DownloadManager manager, int imageId, String url, DownloadListener listener) {
		this.manager = manager;
		this.imageId = imageId;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			if (manager.cancelled.get() || !ConnectivityReceiver.isNetworkAvailable(AppSettings.isDownloadImagesOnWifi())) {
				listener.onCancelled();
			} else {
				// See if the image is there already
				if (manager.store.isCached(url)) listener.onSuccess();
				// See if another process is going to download it for us
				else if (manager.store.isDownloading(url)) listener.onCancelled();
				else if (manager.store.fetchImage(url, false)) listener.onSuccess();
				else listener.onError();
			}
		} catch (Throwable err) {
			// Any throwable becomes an error report, and onFinish then runs on every path, so the
			// batch latch always counts down.
			err.printStackTrace();
			try {
				listener.onError();
			} catch (Throwable err2) {}
		}

		listener.onFinish();
	}
}
