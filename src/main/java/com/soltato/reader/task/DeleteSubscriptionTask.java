/*
 * runInBackground forwards to deleteSubscription, which unsubscribes the feed's externalId on the
 * server, deletes the TagList locally through ReaderStore and runs a full refresh. It returns
 * null, and any exception ends the steps where it is thrown.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.TagList;

import java.io.UnsupportedEncodingException;

/**
 * Applies the remote change for a tag list, deletes the local feed, then refreshes.
 */
public class DeleteSubscriptionTask extends AbstractCallbackTask {

	private TagList feed;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			UnsupportedEncodingException {
		return deleteSubscription((Void[])args);
	}

	public DeleteSubscriptionTask(TagList feed, TaskCallback callback) {
		super(callback);
		this.feed = feed;
	}

	protected Void deleteSubscription(Void... params) throws ServiceException,
			UnsupportedEncodingException {
		// Offline throws here, before anything changes remotely or locally.
		ConnectivityReceiver.checkConnectionOrThrow();

		// The remote call comes first, so if it throws the local feed is kept.
		SessionManager.getSyncClient().unsubscribe(feed.externalId);
		// If this throws, the server side is already unsubscribed and no refresh runs.
		ReaderStore.deleteFeed(feed);
		// Runs only after both deletions succeeded.
		SyncManager.getInstance().refreshAll();

		return null;
	}

}
