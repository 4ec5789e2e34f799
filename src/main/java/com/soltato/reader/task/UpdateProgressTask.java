package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.image.SyncManager;

/**
 * Async task: update progress
 */
public class UpdateProgressTask extends AsyncTask {

	private int chapter;
	private int page;
	private boolean forceRefresh;

	// ============================================================================================
	
	/**
	 * Constructor
	 */
	public UpdateProgressTask(int chapter, int page, boolean forceRefresh) {
		this.chapter = chapter;
		this.page = page;
		this.forceRefresh = forceRefresh;
	}

	// ============================================================================================
	
	@Override
	protected Object doInBackground(Object[] params) {
		return updateProgress((Void[])params);
	}
	
	/**
	 * Update progress
	 */
	protected Void updateProgress(Void... unused) {
		// Any failure, Errors included, is swallowed. The task always returns null, so callers
		// cannot tell whether the refresh succeeded.
		try {
			SyncManager syncManager = SyncManager.getInstance();
			// The third argument is always true here; only forceRefresh comes from the caller.
			syncManager.refreshFeedOrItem(chapter, page, true, forceRefresh);
		}
		catch (Throwable ex) {
	    	// ignore errors
		}
		return null;
	}
}
