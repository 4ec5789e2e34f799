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
import com.soltato.reader.model.TagList;
import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;
import com.soltato.reader.task.FolderLoadTask;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.fenrira.model.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Source backed by the sync client. It keeps the mode 2 cursor and cached items while tag,
 * feed, sort order and unread filter stay the same.
 */
public class OnlineSyncStrategy implements ReaderSource {
	
	LoadListener listener;
	ArrayList feedItems = null;
	String continuation = null;
	private int tagId = -1;
	private int feedId = -1;
	/** SORT_BY_NEWEST or SORT_BY_OLDEST */
	private int sortOrder = ReaderConstants.SORT_BY_NEWEST;
	private boolean unreadOnly = false;
	/** unread counts by tag id, -1 for all items **/
	private SparseIntArray unreadCounts = new SparseIntArray();
	/** unread counts by subscription id */
	private SparseIntArray feedUnreadCounts = new SparseIntArray();
	private LoadListener internalListener = new OnlineCallback(this);

	@Override
	public String getName() {
		return "online";
	}
	
	@Override
	public PagedLoadTask createLoadTask(int tagId, int feedId, 
			boolean unreadOnly, 
			byte mode,
			Article anchor,
			int sortOrder, int pageSize,
			LoadListener listener) {
		
		// Any change in these four values drops the cursor and cached items, so mode 2 starts
		// over.
		if (this.tagId != tagId || this.feedId != feedId || this.sortOrder != sortOrder || this.unreadOnly != unreadOnly) {
			this.continuation = null;
			feedItems = null;
		}
		this.tagId = tagId;
		this.feedId = feedId;
		this.sortOrder = sortOrder;
		this.unreadOnly = unreadOnly;
		// OnlineCallback forwards results to this listener.
		this.listener = listener;
		
		// with this setting, the session's built-in tag shows read items too
		if (AppSettings.isAlwaysShowItemsOfBuiltInTags() && tagId != -1) {
			Category sub = ReaderStore.loadSubscription(tagId);
			if (sub != null && SessionManager.getSyncClient().getStarredStreamId().equals(sub.externalId)) {
				unreadOnly = false;
			}
		}
		// The cursor is passed only for mode 2. internalListener receives the result first so the
		// cursor is saved before the caller sees it. this.unreadOnly was stored before the
		// override, so the cache key uses the caller's flag.
		return new FolderLoadTask(mode == 2 ? this.continuation : null,
								 tagId, feedId, unreadOnly, mode, anchor, sortOrder, pageSize, internalListener);
	}

	@Override
	public Article getItem(int id) {
		return ReaderStore.loadItem(id, ReaderStore.itemQuery, ReaderStore.allFeedsQuery);
	}
	
	/**
	 * Reloads the unread counts from the sync client.
	 */
	@Override
	public void reloadUnreadCounts() {
		try {
			// Counts are replaced only when the client returns at least one counter; otherwise the
			// old counts stay. An exception partway through leaves them partly filled.
			List<Counter> counters = SessionManager.getSyncClient().getUnreadCounts();
			if (counters.size() > 0) {
				unreadCounts.clear();
				feedUnreadCounts.clear();
				HashMap<String, TagList> feedMap = SyncManager.getInstance().getFeedMap();
				for (Counter c : counters) {
					// Ids starting with "feed/" go under their subscription id. Feeds missing from
					// the feed map are skipped.
					if (c.itemId.startsWith("feed/")) {
						if (feedMap.containsKey(c.itemId)) {
							TagList sub = feedMap.get(c.itemId);
							feedUnreadCounts.put(sub.id, c.count);
						}
					}
					else if (c.itemId.lastIndexOf("com.google/reading-list") > 0) {
						// An id containing "com.google/reading-list" after index 0 is stored as
						// the all-items count under -1.
						unreadCounts.put(-1, c.count);
					}
					else {
						int tagId = ReaderStore.getIdByOriginalId(c.itemId);
						// Ids the store does not know (id not above 0) are skipped.
						if (tagId > 0) {
							unreadCounts.put(tagId, c.count);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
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
		// The next createLoadTask clears the cached items unless it asks for tag -1, feed -1
		// and SORT_BY_NEWEST with the same unread filter.
		tagId = -1;
		feedId = -1;
		sortOrder = ReaderConstants.SORT_BY_NEWEST;
		continuation = null;
	}

	@Override
	public boolean isLoaded() {
		// Always false for this source.
		return false;
	}
	
	@Override
	public int markAsRead(ArrayList feedItems, boolean all, int tagId, int feedId, int sortOrder,
			SetReceiver setRecv) {
		// The given items are marked and synced. Older items found below are only marked locally.
		// feedItems must be non-empty when all is true.
		int totalMarked = syncItems(feedItems, setRecv);
		if (all) {
			SyncManager.getInstance().updateFeedTimestamp(tagId, feedId, ((Article)feedItems.get(0)).publishedAt);
			// mark the older items after the last given one as read, page by page
			Article offset = (Article) feedItems.get(feedItems.size()-1);
			ItemStateQuery ic = new ItemStateQuery();
			// The cap is checked per page, so a full page can pass it. For example, 950 plus 100
			// gives 1050.
			while (totalMarked <= 1000) {
				feedItems = ReaderStore.loadItems(sortOrder == ReaderConstants.SORT_BY_NEWEST
						? new ItemQuery(feedId, tagId, true, offset, (byte) 2, 100)
						: new ItemQueryOldestFirst(feedId, tagId, true, offset, (byte) 2, 100), ic, null);
				int batchSize = feedItems.size();
				if (batchSize == 0) {
					break;
				}
				totalMarked += markItemsRead(feedItems, setRecv);
				if (batchSize < 100) {
					break;
				}
				// The next page starts after the last item of this one.
				offset = (Article) feedItems.get(batchSize - 1);
			}
		}
        
        return totalMarked;
	}
	
	/**
	 * Marks the unread items as read and sends them in batches while connected.
	 */
	private int syncItems(ArrayList feedItems, SetReceiver setRecv) {
		// ids goes to setRecv after each full batch of 100 and once more with the rest, which may
		// be empty. Batches are sent only while connected.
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
	
	/**
	 * Marks the unread items as read locally, without syncing.
	 */
	private int markItemsRead(ArrayList feedItems, SetReceiver setRecv) {
		// Sets readState in memory and writes the read state to the store by external id in one
		// call. Nothing is sent to the server.
		int totalMarked = 0;
		HashSet recentUnread = new HashSet();
		for (Article a : ((ArrayList<Article>) feedItems)) {
			if (!a.isRead()) {
				a.readState = 1;
				recentUnread.add(a.externalId);
				totalMarked++;
			}
		}
		String[] collect = (String[]) recentUnread.toArray(new String[]{});
		// store the read state locally
		ReaderStore.updateReadByOriginalIds(collect, 1);
		if (setRecv != null) {
			setRecv.onIdsCollected(recentUnread);
		}
		return totalMarked;
	}

	@Override
	public CountTask createCountTask(int tagId, int feedId, boolean unreadOnly,
			CountListener listener) {
		return new CountTask(tagId, feedId, unreadOnly, listener);
	}
}
