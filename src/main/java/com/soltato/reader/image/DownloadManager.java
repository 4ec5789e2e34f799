/*
 * Pulls pending image records from the ImageCache in batches of 100 and downloads them on a thread
 * pool. start spawns a low-priority daemon thread that calls runDownloads. That thread submits
 * each record as a DownloadTask, or reports it at once when it is already cached, then waits on a
 * latch until every record in the batch has finished. The running flag allows one run at a time,
 * and the executor exists only during a run.
 */
package com.soltato.reader.image;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.model.ImageRecord;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads images in the background in a thread pool. Supports limiting to
 * wifi and retries images that failed to download.
 */
public class DownloadManager {
	private static DownloadManager instance = new DownloadManager();
	private AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Set by stop and read by the batch loop and by each DownloadTask; it is reset at the start
	 * and end of every run.
	 */
	AtomicBoolean cancelled = new AtomicBoolean(false);
	private ThreadPoolExecutor executor;
	ImageCache store = ImageCache.getInstance();
	/**
	 * Records of the current batch that have not finished yet; reset for each batch and
	 * decremented by DownloadCallback.onFinish.
	 */
	final AtomicInteger pendingCount = new AtomicInteger();

	/**
	 * Returns the singleton
	 */
	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Starts downloading images in the background on the thread pool
	 */
	public void start() {
		// Only run if we have network and images turned on
		if (AppSettings.isDownloadImages() && 
			ConnectivityReceiver.isNetworkAvailable(AppSettings.isDownloadImagesOnWifi()) && 
			!running.get()) {
			Thread thread = new Thread(new DownloadStarter(this));
			thread.setName("DownloadManagerStartThread");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	/**
	 * Try to cancel all downloads and shutdown
	 */
	public void stop() {
		cancelled.set(true);
	}

	/**
	 * Fetches pending images from the database and downloads them in batches.
	 */
	protected void runDownloads() {
		if (AppSettings.isDownloadImages() && !running.get()) {
			running.set(true);
			cancelled.set(false);
			if (executor == null) {
				// 3 core and 5 maximum threads with a 100-task queue, which matches the batch
				// size; a task refused by the pool is reported as an error in downloadItem.
				executor = new ThreadPoolExecutor(3, 5, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100));
				executor.setThreadFactory(new DownloadThreadFactory(this));
			}

			try {
				processBatches();
			} catch (Throwable err) {
				err.printStackTrace();
			}

			// The pool is shut down after each run and built again by the next run.
			if (executor!=null) {
				executor.shutdown();
				executor = null;
			}
			running.set(false);
			cancelled.set(false);
		}
	}

	/**
	 * Download the batches of Image records
	 */
	private void processBatches() {
		// Stops when nothing is pending, after stop, or when the connection drops; a batch shorter
		// than 100 also ends the loop as the last batch.
		while (store.countPending()>0 && !cancelled.get() && ConnectivityReceiver.isConnected()) {
			List<ImageRecord> list = store.getPendingRecords(100);

			CountDownLatch latch = new CountDownLatch(list.size());
			pendingCount.set(list.size());

			Iterator<ImageRecord> it = list.iterator();
			while (it.hasNext()) {
				if (cancelled.get()) {
					// After a cancel, the untried records are only counted down on the latch, so
					// await still returns.
					while (it.hasNext()) {
						latch.countDown();
						it.next();
					}
					break;
				} else {
					ImageRecord record = it.next();
					try {
						downloadItem(record.url, record.id, new DownloadCallback(this, record, latch));
					} catch (Exception err) {
						// If scheduling throws, the record is counted as finished here so the
						// latch does not wait for it.
						latch.countDown();
						pendingCount.decrementAndGet();
						err.printStackTrace();
					}
				}
			}
			try {
				latch.await();
			} catch (InterruptedException err) {
				err.printStackTrace();
			}
			if (list.size()<100) return;
		}
	}

	/**
	 * Download or count errors or mark as cancelled
	 */
	private void downloadItem(String url, int imageId, DownloadListener listener) {
		// Cached images are marked downloaded at once without using the pool.
		if (store.isCached(url)) {
			listener.onSuccess();
			listener.onFinish();
		} else {
			try {
				executor.execute(new DownloadTask(this, imageId, url, listener));
			} catch (Throwable err) {
				try {
					listener.onError();
				} catch (Throwable err2) {
					err2.printStackTrace();
				}
				listener.onFinish();
			}
		}
	}
}
