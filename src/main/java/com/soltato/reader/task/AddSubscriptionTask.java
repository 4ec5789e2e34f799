/*
 * runInBackground forwards to addSubscription, which treats the note's content as a feed original
 * id: if ReaderStore already has it nothing happens, otherwise the sync client subscribes and a
 * feed sync follows. It always returns null, and failures leave as exceptions.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.Note;

import java.io.IOException;

/**
 * Subscribes remotely to the feed of a note whose original id has no local match.
 */
public class AddSubscriptionTask extends AbstractCallbackTask {

	private Note item;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			IOException {
		return addSubscription((Void[])args);
	}

	public AddSubscriptionTask(Note item, TaskCallback callback) {
		super(callback);
		this.item = item;
	}

	protected Void addSubscription(Void... params) throws ServiceException, IOException {
		// Throws before any remote call when offline; the base class passes this to onError.
		ConnectivityReceiver.checkConnectionOrThrow();

		if (!ReaderStore.existsByOriginalId(item.content)) {
			// If subscribe throws, no sync runs and nothing changes locally here.
			SessionManager.getSyncClient().subscribe(item.content);
			// A full refresh follows only when syncFeeds reports true.
			if (SyncManager.getInstance().syncFeeds()) {
				// Refreshes everything, not just the new feed.
				SyncManager.getInstance().refreshAll();
			}
		}
		return null;
	}
	
}
