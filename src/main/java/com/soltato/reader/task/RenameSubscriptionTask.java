/*
 * Renames one subscription in four ordered steps: a connectivity check, the server rename by the
 * feed's external id, the same rename in the local store, then a full refresh. ServiceException
 * and IOException are not caught, so a failure at any step stops the later ones and leaves through
 * runInBackground.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.TagList;

import java.io.IOException;

/**
 * Renames a feed remotely, then locally, then refreshes everything.
 */
public class RenameSubscriptionTask extends AbstractCallbackTask {

	private TagList feed;
	private String title;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			IOException {
		return renameSubscription((Void[])args);
	}

	public RenameSubscriptionTask(TagList feed, String title, TaskCallback callback) {
		super(callback);
		this.feed = feed;
		this.title = title;
	}

	protected Void renameSubscription(Void... params) throws ServiceException,
			IOException {
		// Offline throws before either rename, so remote and local names stay the same.
		ConnectivityReceiver.checkConnectionOrThrow();
		// If the remote rename throws, the local name is kept.
		SessionManager.getSyncClient().renameFeed(feed.externalId, title);
		ReaderStore.renameFeed(feed, title);
		// Comes last so the refresh sees both renamed copies.
		SyncManager.getInstance().refreshAll();
		return null;
	}

}
