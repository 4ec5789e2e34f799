/*
 * Applies a single sync job through the sync manager on a background thread when the device is
 * online; the result is null in every case.
 */
package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.SyncJob;

/**
 * Applies one sync job in the background without reporting back.
 */
public class SyncJobTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Set once in the constructor and passed unchanged to applyChange.
	 */
	private SyncJob job;

	@Override
	protected Object doInBackground(Object... args) {
		return syncJob((Void[])args);
	}
	
	public SyncJobTask(SyncJob job) {
		this.job = job;
	}

	protected Void syncJob(Void... params) {
		// When offline the change is skipped silently, and the caller isn't told.
		if (ConnectivityReceiver.isConnected()) {
			SyncManager.getInstance().applyChange(job);
		}
		return null;
	}
}
