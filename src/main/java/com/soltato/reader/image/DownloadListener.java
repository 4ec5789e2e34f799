/*
 * Callbacks for the outcome of one download, each followed by onFinish.
 */
package com.soltato.reader.image;

interface DownloadListener {
	void onSuccess();
	void onCancelled();
	void onError();
	void onFinish();
}
