/*
 * Loads a page of articles from the sync server for a feed or tag, imports them through
 * SyncManager, and publishes the list to the LoadListener inherited from PagedLoadTask; mode 3
 * instead reads around the anchor from the local store as the parent does. The server's
 * continuation token is kept in cursor, so a caller can read getCursor and pass it to the next
 * task for the following page. A failure, or being offline, yields an empty list rather than an
 * error.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.ReaderConstants;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderLoadTask extends PagedLoadTask {

	private String cursor;
	private ArrayList cachedItems;

	@Override
	protected Object doInBackground(Object... args) {
		return loadItems((Void[])args);
	}
	
	public FolderLoadTask(String cursor, int tagId, int feedId,
			boolean unreadOnly, byte mode, Article anchor, int sortOrder,
			int pageSize, LoadListener callback) {
		super(tagId, feedId, unreadOnly, mode, anchor, sortOrder, pageSize, callback);
		this.cursor = cursor;
		// Without an anchor article, start with no cached items and no cursor.
		if (anchor == null) {
			this.cachedItems = null;
			this.cursor = null;
		}
	}

	public ArrayList getCachedItems() {
		return cachedItems;
	}

	public String getCursor() {
		return cursor;
	}
	
	public byte getMode() {
		return mode;
	}

	@Override
	protected Void loadItems(Void... params) {
		try {
			if (mode == (byte) 3) {
				super.loadItems(params);
			} else {
				ArrayList result = selectItems();
				// Keep only the items that come before the anchor article.
				if (mode == (byte) 1 && anchor != null) {
					ArrayList cached = new ArrayList(result.size());
					for (Object a : result) {
						// Matched by id: for items with ids 9, 7, 5 and anchor id 7 the list
						// becomes [9], and if the anchor is absent every item is kept.
						if (((Article)a).id == anchor.id) {
							break;
						}
						cached.add(a);
					}
					result = cached;
				}
				publishProgress(new ArrayList[]{result});
			}
		} catch (Throwable e) {
			// As with a failed fetch, the listener gets an empty list.
			publishProgress(new ArrayList[]{new ArrayList()});
		}
		return null;
		
	}

	protected ArrayList selectItems() {

		ArrayList result;

		// With an anchor but no cursor the result is empty, and nothing is fetched or imported.
		if (anchor != null && cursor == null) {
			result = new ArrayList();
		} else {
			// A feedId of -1 means load by tag id.
			if (feedId != -1) {
				result = loadByFeedId(feedId);
			} else {
				result = loadByTagId(tagId);
			}
			// Imports whatever came back, including an empty list from the offline or failure
			// paths.
			SyncManager.getInstance().importItems(result);
		}

		return result;
	}

	public ArrayList loadByTagId(int tagId) {
		if (ConnectivityReceiver.isConnected()) {
			try {
				String source = null;
				// A tagId of -1 or an unknown subscription leaves the source null.
				if (tagId != -1) {
					Category category = ReaderStore.loadSubscription(tagId);
					if (category != null) {
						source = category.externalId;
					}
				}
				// ReaderStore.nullFeed becomes the feed of any article whose origin is not in the
				// sync manager's feed map.
				return fetchPage(source, pageSize, ReaderStore.nullFeed, unreadOnly);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList();
	}

	public ArrayList loadByFeedId(int id) {
		if (ConnectivityReceiver.isConnected()) {
			TagList feed = ReaderStore.loadFeedById(id,
					ReaderStore.allFeedsQuery);
			if (feed != null) {
				try {
					return fetchPage(feed.externalId, pageSize, feed, unreadOnly);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return new ArrayList();
	}

	public ArrayList fetchPage(String source,
			int count, TagList defaultFeed, boolean unreadOnly)
			throws com.google.reader.HttpStatusException, IOException {
		// Only SORT_BY_OLDEST asks for oldest first; any other value asks for newest.
		String viewMode = sortOrder ==
				ReaderConstants.SORT_BY_OLDEST ? "oldest" : "newest";
		com.fenrira.model.Category category = SessionManager
				.getSyncClient().fetchPage(source, 0L, unreadOnly, viewMode, count, cursor);
		// Replaced before the entries are read, so a later fetchPage on this task resumes from the
		// new token.
		cursor = category.getContinuation();
		ArrayList articles = new ArrayList();
		HashMap<String, TagList> feeds = SyncManager.getInstance().getFeedMap();
		if (category.getEntries().size() > 0) {
			for (com.fenrira.model.Article i : (List<com.fenrira.model.Article>) category.getEntries()) {
				Article a = Article.fromEntry(i);
				if (feeds.containsKey(i.getOriginId())) {
					a.tagList = feeds.get(i.getOriginId());
				} else {
					a.tagList = defaultFeed;
				}
				articles.add(a);
			}
		}
		return articles;
	}
}
