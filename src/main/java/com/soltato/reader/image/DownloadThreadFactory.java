/*
 * Names each thread the pool asks for, gives it minimum priority and makes it a daemon, so these
 * threads never keep the JVM from exiting.
 */
package com.soltato.reader.image;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the low priority daemon threads of the image download pool.
 */
class DownloadThreadFactory implements ThreadFactory {
	final DownloadManager manager;
	private final AtomicInteger count = new AtomicInteger();

	DownloadThreadFactory(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		// The counter starts at 0 and is atomic, so the first thread is DownloadManagerThread-1
		// and concurrent calls never share a number.
		thread.setName("DownloadManagerThread-" + count.incrementAndGet());
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setDaemon(true);
		return thread;
	}
}
