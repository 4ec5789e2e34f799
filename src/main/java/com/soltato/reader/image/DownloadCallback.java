package com.soltato.reader.image;

import com.soltato.reader.model.Subscription;

import java.util.concurrent.CountDownLatch;

class DownloadCallback implements DownloadListener {
	final DownloadManager manager;
	final Subscription item;
	final CountDownLatch latch;

	DownloadCallback(DownloadManager manager, Subscription item, CountDownLatch latch) {
		this.manager = manager;
		this.item = item;
		this.latch = latch;
	}

	@Override
	public void onSuccess() {
		// downloaded
		item.type = 1;
		manager.store.saveRecord(item);
	}

	@Override
	public void onCancelled() {
		// pending
		item.type = 0;
		manager.store.saveRecord(item);
	}

	@Override
	public void onError() {
		if (item.count==3) {
			// failed, no more retries
			item.type = 2;
			manager.store.saveRecord(item);
		} else {
			item.type = 0;
			item.incrementCount();
			manager.store.saveRecord(item);
		}
	}

	@Override
	public void onFinish() {
		latch.countDown();
		manager.pendingCount.decrementAndGet();
	}
}
