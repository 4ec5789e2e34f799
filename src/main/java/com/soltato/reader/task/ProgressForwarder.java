/*
 * Passes done and total counts from image progress to the owning ClearImageCacheTask's
 * reportProgress.
 */
package com.soltato.reader.task;

import com.soltato.reader.image.ProgressListener;

class ProgressForwarder implements ProgressListener {

	final ClearImageCacheTask owner;
	
	ProgressForwarder(ClearImageCacheTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onProgress(int done, int total) {
		owner.reportProgress(done, total);
	}
}
