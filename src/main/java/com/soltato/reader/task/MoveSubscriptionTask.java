/*
 * runInBackground forwards to moveSubscription, which needs a connection and then edits the feed's
 * labels on the server through one ReaderService, mirroring each server step locally with
 * ReaderStore. feed and target must be non-null, since their externalIds are always read; source
 * may be null. Afterwards the source list, the feeds and all items are synced in turn.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.fenrira.ReaderService;

import java.io.IOException;

/**
 * Move a feed to another tag.
 */
public class MoveSubscriptionTask extends AbstractCallbackTask {

	private TagList feed;
	private Category target;
	private Category source;
	
	// ============================================================================================
	
	/**
	 * Constructor
	 */
	public MoveSubscriptionTask(TagList feed, Category target, Category source, TaskCallback callback) {
		super(callback);
		this.feed = feed;
		this.target = target;
		this.source = source;
	}

	// ============================================================================================
	
	@Override
	protected Object runInBackground(Object[] params) throws ServiceException, IOException {
		return moveSubscription((Void[])params);
	}

	/**
	 * Move
	 */
	protected Void moveSubscription(Void... unused) throws ServiceException, IOException {
		// Checked first, so no server call or local change happens offline. Server steps run in
		// order: mark read and untag the source, move, tag the target. A null source skips the
		// first step. Local tags are added only for a target with a positive id.
		ConnectivityReceiver.checkConnectionOrThrow();

		// One client serves every server call below; if a later call throws, the steps already
		// done, such as the source label's removal on both sides, stay done.
		ReaderService service = SessionManager.getSyncClient();
		
		// remove old tag
		if (source != null) {
			// remove the source tag from the feed
			service.removeFeedLabel(feed.externalId, source.externalId);
			// Local source tags are removed only after the server call succeeded.
			ReaderStore.untagFeedItems(feed, source);
		}

		// move feed to the target tag
		service.editSubscription(feed.externalId, target.externalId);
		
		// add tag server side
		service.setSubscriptionOrdering(target.externalId, target.ordering);		

		// add tag local side
		if (target.id > 0)
			ReaderStore.tagFeedItems(feed, target);
		
		// refresh data automatically
		SyncManager syncManager = SyncManager.getInstance();
		// Runs after both the server and local edits, so the sync reflects the move.
		syncManager.syncSourceList();
		// Its result is ignored here; refreshAll below runs regardless, unlike in
		// AddSubscriptionTask.
		syncManager.syncFeeds();
		syncManager.refreshAll();
		
		return null;
	}
}
