/*
 * Records the outcome of one download on its ImageRecord and saves the record to the store: status
 * 1 means downloaded, 0 means pending and 2 means failed for good.
 */
package com.soltato.reader.image;

import com.soltato.reader.model.ImageRecord;

import java.util.concurrent.CountDownLatch;

class DownloadCallback implements DownloadListener {
	final DownloadManager manager;
	final ImageRecord item;
	final CountDownLatch latch;

	DownloadCallback(DownloadManager manager, ImageRecord item, CountDownLatch latch) {
		this.manager = manager;
		this.item = item;
		this.latch = latch;
	}

	@Override
	public void onSuccess() {
		// downloaded
		item.status = 1;
		manager.store.saveRecord(item);
	}

	@Override
	public void onCancelled() {
		// pending
		item.status = 0;
		manager.store.saveRecord(item);
	}

	@Override
	public void onError() {
		// A failure with retries already at 3 is final; earlier failures return the record to
		// pending and count one more retry.
		if (item.retries==3) {
			// failed, no more retries
			item.status = 2;
			manager.store.saveRecord(item);
		} else {
			item.status = 0;
			item.incrementRetries();
			manager.store.saveRecord(item);
		}
	}

	@Override
	public void onFinish() {
		// Must run exactly once per record, because the batch waits on this latch before it
		// fetches more records.
		latch.countDown();
		manager.pendingCount.decrementAndGet();
	}
}
