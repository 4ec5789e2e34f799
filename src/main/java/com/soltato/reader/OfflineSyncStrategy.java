package com.soltato.reader;

import android.util.SparseIntArray;

import com.soltato.reader.content.projection.ItemStateQuery;
import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.query.item.ItemQueryOldestFirst;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Category;
import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Source that reads the local store. Counts come from ReaderStore, and isLoaded is always true.
 */
public class OfflineSyncStrategy implements ReaderSource {
	
	private SparseIntArray unreadCounts = new SparseIntArray();
	private SparseIntArray feedUnreadCounts = new SparseIntArray();

	@Override
	public String getName() {
		return "offline";
	}

	@Override
	public PagedLoadTask createLoadTask(int tagId, int feedId, 
			boolean unreadOnly, byte mode, Article anchor, int sortOrder,
			int pageSize, LoadListener listener) {
		// with this setting, the session's built-in tag shows read items too
		if (AppSettings.isAlwaysShowItemsOfBuiltInTags() && tagId != -1) {
			Category sub = ReaderStore.loadSubscription(tagId);
			if (sub != null && SessionManager.getSyncClient().getStarredStreamId().equals(sub.externalId)) {
				unreadOnly = false;
			}
		}
		// The override changes only this task's filter; the caller's flag stays as passed.
		return new PagedLoadTask(tagId, feedId, unreadOnly,
							mode, anchor, sortOrder, pageSize, listener);
	}

	@Override
	public Article getItem(int id) {
		return ReaderStore.loadItem(id, ReaderStore.itemQuery, ReaderStore.allFeedsQuery);
	}
	
	/**
	 * Loads the counts directly from the store.
	 */
	@Override
	public void reloadUnreadCounts() {
		// getTagUnreadCounts returns this by-tag map and getFeedUnreadCounts the by-feed map below.
		unreadCounts = ReaderStore.unreadCountsByTag();
		feedUnreadCounts = ReaderStore.unreadCountsByFeed();
	}
	
	@Override
	public SparseIntArray getTagUnreadCounts() {
		return unreadCounts;
	}
	
	@Override
	public SparseIntArray getFeedUnreadCounts() {
		return feedUnreadCounts;
	}
	
	@Override
	public void reset() {
	}

	@Override
	public boolean isLoaded() {
		return true;
	}
	
	/**
	 * Marks <code>feedItems</code> as read; with all set, the older items after them are marked
	 * read too.
	 * @return number of items marked read
	 */
	@Override
	public int markAsRead(ArrayList feedItems, boolean all, int tagId, int feedId, int sortOrder,
			SetReceiver setRecv) {
		
		int totalMarked;
		
        // Connected with all set: one store call marks the items of the tag or feed read, and
        // the given items are flagged read in memory only. Otherwise each item is marked and
        // synced. feedItems must be non-empty whenever all is true.
        if (all && ConnectivityReceiver.isNetworkAvailable(false)) {
			SyncManager.getInstance().updateFeedTimestamp(tagId, feedId, ((Article)feedItems.get(0)).publishedAt);
			totalMarked = ReaderStore.markRead(tagId, feedId);
			if (setRecv != null) {
				HashSet recentUnread = new HashSet();
				// Every given item is reported, including ones already read.
				for (Article a : ((ArrayList<Article>) feedItems)) {
					a.readState = 1;
					recentUnread.add(a.externalId);
				}
				setRecv.onIdsCollected(recentUnread);
			}
		}
        else {
        	totalMarked = syncItems(feedItems, setRecv);
        	if (all) {
        		// load the older items page by page, starting after the last given item
        		Article offset = (Article) feedItems.get(feedItems.size()-1);
        		ItemStateQuery ic = new ItemStateQuery();
        		// The cap is checked per page, so it can be passed. For example, 950 marked plus a
        		// full page of 100 gives 1050.
        		while (totalMarked <= 1000) {
        			// Each page holds up to 100 unread items after offset. The query type follows
        			// sortOrder.
        			feedItems = ReaderStore.loadItems(sortOrder == ReaderConstants.SORT_BY_NEWEST
        					? new ItemQuery(feedId, tagId, true, offset, (byte) 2, 100)
        					: new ItemQueryOldestFirst(feedId, tagId, true, offset, (byte) 2, 100), ic, null);
        			int batchSize = feedItems.size();
        			if (batchSize == 0) {
        				break;
        			}
        			totalMarked += syncItems(feedItems, setRecv);
        			// a short page is the last one
        			if (batchSize < 100) {
        				break;
        			}
        			// The next page starts after the last item of this one.
        			offset = (Article) feedItems.get(batchSize - 1);
        		}
        	}
        }
        return totalMarked;
	}
	
	/**
	 * Marks the unread items as read and sends them in batches while connected.
	 */
	private int syncItems(ArrayList feedItems, SetReceiver setRecv) {
		// ids goes to setRecv after each full batch of 100 and once more at the end with the rest,
		// which may be empty. For example, 250 unread items give sends of 100, 100 and 50. Batches
		// are sent only while connected, but items are marked locally either way.
		int totalMarked = 0;
		ArrayList batch = new ArrayList(100);
		HashSet ids = new HashSet(100);
		for (Article a : ((ArrayList<Article>) feedItems)) {
			if (!a.isRead()) {
				ids.add(a.externalId);
				batch.add(ReaderStore.markItemRead(a));
				totalMarked++;
				if (batch.size() == 100) {
					if (setRecv != null) {
						setRecv.onIdsCollected(ids);
					}
					if (ConnectivityReceiver.isConnected()) {
						SyncManager.getInstance().sendBatch(batch);
					}
					// setRecv gets the same set that is cleared here, so a receiver must copy any
					// ids it keeps.
					batch.clear();
					ids.clear();
				}
			}
		}
		// send the leftover batch
		if (batch.size() > 0 && ConnectivityReceiver.isConnected()) {
			SyncManager.getInstance().sendBatch(batch);
		}
		if (setRecv != null) {
			setRecv.onIdsCollected(ids);
		}
		return totalMarked;
	}

	@Override
	public CountTask createCountTask(int tagId, int feedId, boolean unreadOnly,
			CountListener listener) {
		return new CountTask(tagId, feedId, unreadOnly, listener);
	}

}
