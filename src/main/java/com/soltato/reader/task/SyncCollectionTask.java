package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.SyncJob;

/**
 * Applies one sync job in the background without reporting back.
 */
public class SyncCollectionTask extends AsyncTask<Object, Object, Object> {

	private SyncJob collection;

	@Override
	protected Object doInBackground(Object... args) {
		return syncCollection((Void[])args);
	}
	
	public SyncCollectionTask(SyncJob collection) {
		this.collection = collection;
	}

	protected Void syncCollection(Void... params) {
		// When offline the change is skipped silently, and the caller isn't told.
		if (ConnectivityReceiver.isConnected()) {
			SyncManager.getInstance().applyChange(collection);
		}
		return null;
	}
}
