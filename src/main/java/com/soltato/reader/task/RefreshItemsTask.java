/*
 * Runs one item refresh on a background thread. The tag id, feed id and force flag fixed at
 * construction go to the sync manager's refreshFeedOrItem, and the raw AsyncTask result is always
 * null.
 */
package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.image.SyncManager;

/**
 * Async task: refresh the items of a tag or feed
 */
public class RefreshItemsTask extends AsyncTask {

	/**
	 * Passed to refreshFeedOrItem unchanged; this class never checks which of the two ids is set.
	 */
	private int tagId;
	private int feedId;
	private boolean forceRefresh;

	// ============================================================================================
	
	/**
	 * Constructor
	 */
	public RefreshItemsTask(int tagId, int feedId, boolean forceRefresh) {
		this.tagId = tagId;
		this.feedId = feedId;
		this.forceRefresh = forceRefresh;
	}

	// ============================================================================================
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Delegates to refreshItems, whose null return becomes the task result; parameters given
		// to execute are not used.
		return refreshItems((Void[])params);
	}
	
	/**
	 * Refresh items
	 */
	protected Void refreshItems(Void... unused) {
		// Any failure, Errors included, is swallowed. The task always returns null, so callers
		// cannot tell whether the refresh succeeded.
		try {
			SyncManager syncManager = SyncManager.getInstance();
			// The third argument is always true here; only forceRefresh comes from the caller.
			syncManager.refreshFeedOrItem(tagId, feedId, true, forceRefresh);
		}
		catch (Throwable ex) {
	    	// ignore errors
		}
		return null;
	}
}
