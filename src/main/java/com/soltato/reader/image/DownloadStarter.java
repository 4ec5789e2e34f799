/*
 * Runnable that runs the manager's download loop on the start thread.
 */
package com.soltato.reader.image;

class DownloadStarter implements Runnable {
	final DownloadManager manager;

	DownloadStarter(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.runDownloads();
	}
}
