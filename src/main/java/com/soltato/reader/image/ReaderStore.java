/*
 * Stores and reads feeds, items, tags, item-tag links and pending sync jobs through the app's
 * ContentResolver, and builds the subscription tree shown to the user. Three caches sit in front
 * of the tables: feedCache keeps weak references to feeds by row id, tagIdCache maps tag original
 * ids to tag row ids, and itemIdCache maps item original ids to item row ids and is loaded only on
 * first use. Read, star and share changes first update the item row, then delete the pending job
 * of the opposite kind and queue a new SyncJob row. New items pass through filterContent before
 * insertion, so stored content is already mobilized and processed. The subscription tree is kept
 * in memory and in subscriptions.json, and buildSubscriptionList returns copies of it with unread
 * counts filled in.
 */
package com.soltato.reader.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;
import com.soltato.reader.R;
import com.soltato.reader.ReaderConstants;
import com.soltato.reader.ReaderSource;
import com.soltato.reader.content.ContentProcessor;
import com.soltato.reader.content.ItemQuery;
import com.soltato.reader.content.ItemSelection;
import com.soltato.reader.filter.DescriptionCleaner;
import com.soltato.reader.content.filter.ExtraContentFilter;
import com.soltato.reader.filter.ImageCollector;
import com.soltato.reader.filter.IframeStripper;
import com.soltato.reader.filter.VideoEmbedRewriter;
import com.soltato.reader.content.projection.AllFeedsQuery;
import com.soltato.reader.content.projection.FeedListQuery;
import com.soltato.reader.content.projection.FeedQuery;
import com.soltato.reader.content.projection.ItemDetailQuery;
import com.soltato.reader.content.projection.ItemListQuery;
import com.soltato.reader.content.projection.ItemStateQuery;
import com.soltato.reader.content.projection.TagQuery;
import com.soltato.reader.source.CachedArticleSource;
import com.soltato.reader.source.InstapaperArticleSource;
import com.soltato.reader.source.ReadabilityArticleSource;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.FeedColumns;
import com.soltato.reader.model.ItemColumns;
import com.soltato.reader.model.JobColumns;
import com.soltato.reader.model.ReadStateSyncJob;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.model.TagColumns;
import com.soltato.reader.model.TagList;
import com.soltato.reader.model.TagOfItemColumns;
import com.soltato.reader.model.TagSyncJob;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.util.StreamUtils;
import com.fenrira.ReaderService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ReaderStore {

	public static final FeedQuery allFeedsQuery = new AllFeedsQuery();

	public static final FeedQuery feedListQuery = new FeedListQuery();

	/**
	 * Resolvers that getResolver chooses by the names "BuiltIn", "InstaPaper" and "Readability";
	 * filterContent uses the chosen one to fetch mobilized content.
	 */
	public static final UrlResolver builtInService = new CachedArticleSource();
	public static final UrlResolver instaPaperService = new InstapaperArticleSource();
	public static final UrlResolver readabilityService = new ReadabilityArticleSource();

	public static final TagList nullFeed = new TagList(0);

	/**
	 * Keyed by feed row id, with each value a WeakReference to a TagList, so a cached feed may be
	 * collected; loadFeedById treats a cleared reference as a miss.
	 */
	private static final SparseArray feedCache = new SparseArray();

	/**
	 * Maps a tag's original id to its Integer row id. ensureSubscriptionIds fills it with every
	 * tag only while it is empty, so a single entry stops any further bulk load.
	 */
	private static final ConcurrentHashMap tagIdCache = new ConcurrentHashMap();

	public static final ItemQuery itemQuery = new ItemListQuery();
	public static final ItemQuery itemDetailQuery = new ItemDetailQuery();
	public static final ItemQuery tagQuery = new TagQuery();
	public static final ItemQuery itemStateQuery = new ItemStateQuery();

	private static final Object itemIdCacheLock = new Object();
	/**
	 * Stays null until itemIdCache() loads it from the item table. clearItemIdCache sets it back
	 * to null after bulk deletes. Both run under itemIdCacheLock.
	 */
	private static ConcurrentHashMap itemIdCache = null;
	private static final Object subscriptionLock = new Object();
	/**
	 * Taken once, when the class loads, so the Application instance must already exist before this
	 * class is first used.
	 */
	private static ContentResolver contentResolver = Application.getInstance()
			.getContentResolver();
	/**
	 * ContentProcessor instances that filterContent runs on every new item, in the order the
	 * static block adds them.
	 */
	private static List contentFilters = new ArrayList();

	/**
	 * Root-level TreeNode list built by rebuildSubscriptions or read from subscriptions.json; null
	 * means it still has to be loaded or rebuilt.
	 */
	private static ArrayList subscriptionCache;

	static {
		InputStream blacklist = null;
		// If the asset cannot be opened, the exception is only printed and blacklist stays null
		// when it is passed to readLines.
		try {
			blacklist = Application.getInstance().getAssets()
					.open("blacklist.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The blacklist lines are read as UTF-8 and handed to ImageCollector, which runs first;
		// the video, extra-content, iframe and description processors follow in that order.
		contentFilters.add(new ImageCollector(StreamUtils.readLines(blacklist,
				"UTF-8")));
		contentFilters.add(new VideoEmbedRewriter());
		contentFilters.add(new ExtraContentFilter());
		contentFilters.add(new IframeStripper());
		contentFilters.add(new DescriptionCleaner());
	}

	/**
	 * Caches every feed it loads.
	 */
	public static ArrayList loadFeeds(FeedQuery projection) {
		return loadFeeds(projection, true);
	}

	/**
	 * Turns each feed row into a TagList through the projection. With cacheIt set, each feed
	 * replaces any earlier cache entry for its id. rebuildSubscriptions passes false because it
	 * clears each feed's items afterwards, and cached feeds keep theirs.
	 */
	public static ArrayList loadFeeds(FeedQuery projection, boolean cacheIt) {
		Cursor cursor = contentResolver.query(FeedColumns.CONTENT_URI,
				projection.getProjection(), null, null, null);
		ArrayList feeds = new ArrayList();

		// An empty table gives an empty list. The cursor is closed on both paths.
		if (cursor.moveToFirst()) {
			do {
				TagList feed = projection.fromCursor(cursor);
				if (cacheIt) {
					feedCache.put(feed.id, new WeakReference(feed));
				}
				feeds.add(feed);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return feeds;
	}

	/**
	 * Writes name, label, joined tag ids, sort id and original id. A feed with id 0 is inserted
	 * and receives its new row id; any other id updates the existing row.
	 */
	public static void saveFeed(TagList feed) {
		ContentValues values = new ContentValues();
		values.put("TITLE", feed.name);
		values.put("HTML_URL", feed.label);
		values.put("TAGS", feed.joinItems());
		values.put("SORT_VALUE", feed.sortId);
		values.put("ORIGINAL_ID", feed.externalId);

		if (feed.id == 0) {
			feed.id = (int) ContentUris.parseId(contentResolver.insert(
					FeedColumns.CONTENT_URI, values));
		} else {
			contentResolver.update(FeedColumns.CONTENT_URI, values, "ID=?",
					new String[] { String.valueOf(feed.id) });
		}

		// The cache is refreshed only when it already holds an entry for this id, even a cleared
		// one, so saving never adds a new feed to the cache.
		if (feedCache.get(feed.id) != null) {
			feedCache.put(feed.id, new WeakReference(feed));
		}
	}

	/**
	 * Only feeds that have a row (id > 0) are renamed. In that case both the TITLE column and the
	 * in-memory name change and the feed is cached. An unsaved feed returns false and nothing is
	 * written.
	 */
	public static boolean renameFeed(TagList feed, String newTitle) {
		boolean saved = false;

		if (feed.id > 0) {
			ContentValues values = new ContentValues();
			values.put("TITLE", newTitle);

			contentResolver.update(FeedColumns.CONTENT_URI, values, "ID=?",
					new String[] { String.valueOf(feed.id) });

			feed.name = newTitle;
			feedCache.put(feed.id, new WeakReference(feed));
			saved = true;
		}

		return saved;
	}

	/**
	 * Returns the cached instance while its weak reference is live, and then ignores the
	 * projection, so the result may come from a different projection. A missing row gives a
	 * placeholder feed named "Unknown" with the requested id. That placeholder is cached too, so
	 * later calls return it until it is collected or the cache is cleared.
	 */
	public static TagList loadFeedById(int id, FeedQuery projection) {
		WeakReference valueRef = (WeakReference) feedCache.get(id);
		TagList f;

		if (valueRef != null && (f = (TagList) valueRef.get()) != null) {
			return f;
		}

		TagList feed;
		Cursor cursor = contentResolver.query(FeedColumns.CONTENT_URI,
				projection.getProjection(), "ID=?",
				new String[] { String.valueOf(id) }, null);

		if (cursor.moveToFirst()) {
			feed = projection.fromCursor(cursor);
		} else {
			feed = new TagList(id);
			feed.name = "Unknown";
		}

		feedCache.put(feed.id, new WeakReference(feed));

		cursor.close();

		return feed;
	}

	/**
	 * Always queries and never reads the cache, but stores the loaded feed in it. Returns null
	 * when no row has this original id.
	 */
	public static TagList loadFeedByOriginalId(String originalId,
			FeedQuery projection) {
		TagList item = null;
		Cursor cursor = contentResolver.query(FeedColumns.CONTENT_URI,
				projection.getProjection(), "ORIGINAL_ID=?",
				new String[] { originalId }, null);

		if (cursor.moveToFirst()) {
			item = projection.fromCursor(cursor);
			feedCache.put(item.id, new WeakReference(item));
		}

		cursor.close();

		return item;
	}

	/**
	 * Selects only the ID column, because all it needs is whether any row matches.
	 */
	public static boolean existsByOriginalId(String originalId) {
		Cursor cursor = contentResolver.query(FeedColumns.CONTENT_URI,
				new String[] { "ID" }, "ORIGINAL_ID=?",
				new String[] { originalId }, null);

		boolean existing = cursor.moveToFirst();
		cursor.close();

		return existing;
	}

	/**
	 * Trims the item table around a boundary row. The first row returned for the URI built from 1
	 * and maintain - 1 is the boundary, with rows sorted by UPDATE_TIME descending, PUB_DATE
	 * descending, then ID ascending. Returns the boundary's UPDATE_TIME, or 0 when there is no row
	 * and nothing is deleted.
	 */
	public static long deleteOldestItems(int maintain) {
		long lastUpdated = 0;
		Cursor cursor = contentResolver.query(ItemColumns.itemUriWithIds(1, maintain - 1),
				new String[] { "ID", "PUB_DATE", "UPDATE_TIME" }, null, null,
				"UPDATE_TIME DESC, PUB_DATE DESC, ID ASC");

		// The cursor is closed here, before the delete, because the boundary values have already
		// been copied out.
		if (cursor.moveToFirst()) {
			long minId = cursor.getLong(0);
			long minPubDate = cursor.getLong(1);
			lastUpdated = cursor.getLong(2);
			cursor.close();

			// Deletes the non-kept rows that sort after the boundary. Example: for a boundary of
			// UPDATE_TIME 100, PUB_DATE 50, ID 7, a row with (100, 50, 9) or (100, 40, 2) or (90,
			// 80, 1) is deleted, while (100, 50, 3) is kept.
			contentResolver.delete(ItemColumns.CONTENT_URI,
				"KEPT=0 AND (UPDATE_TIME<? OR " +
				"(UPDATE_TIME=? AND (PUB_DATE<? OR (PUB_DATE =? AND ID>?))))",
				new String[] { String.valueOf(lastUpdated),
					String.valueOf(lastUpdated),
					String.valueOf(minPubDate),
					String.valueOf(minPubDate), String.valueOf(minId) }
			);

			// Item rows have gone, so the original-id map is dropped and will be reloaded on next
			// use.
			clearItemIdCache();
		} else {
			cursor.close();
		}

		return lastUpdated;
	}

	/**
	 * Item rows are deleted before the feed row. The feed's cache entry and preferences are
	 * removed, and its id is reset to 0, so a later saveFeed inserts it as a new row.
	 */
	public static void deleteFeed(TagList feed) {
		contentResolver.delete(ItemColumns.CONTENT_URI, "FEED_ID=?",
				new String[] { String.valueOf(feed.id) });
		contentResolver.delete(FeedColumns.CONTENT_URI, "ID=?",
				new String[] { String.valueOf(feed.id) });

		feedCache.remove(feed.id);
		AppSettings.deleteFeedPreferences(feed.id);
		feed.id = 0;

		clearItemIdCache();
	}

	/**
	 * An item with id 0 is filtered and inserted with every column. Any other item has only its
	 * READ column updated. Returns true when the row is written or an existing row with the same
	 * original id is adopted.
	 */
	public static boolean saveItem(Article item) {
		boolean saved;

		try {
			ContentValues values = new ContentValues();

			if (item.id == 0) {
				// Filtering runs before the insert, so the stored CONTENT already holds the
				// mobilized and processed text. The mobilizer comes from the item's feed settings.
				filterContent(item, feedMobilizer(item.tagList.id));

				values.put("TITLE", item.title);
				values.put("DESCRIPTION", item.description);
				values.put("CONTENT", item.content);
				values.put("PUB_DATE", Long.valueOf(item.publishedAt));
				values.put("LINK", item.link);
				values.put("IMAGE_URL", item.imageUrl);
				values.put("READ", Integer.valueOf(item.readState));
				values.put("SHARED", Boolean.valueOf(item.saved));
				values.put("STARRED", Boolean.valueOf(item.flagged));
				values.put("LIKED", Boolean.valueOf(item.pinned));
				// KEPT stores whatever isFlagged() returns; deleteOldestItems never removes rows
				// where it is non-zero.
				values.put("KEPT", Boolean.valueOf(item.isFlagged()));
				values.put("FEED_ID", Integer.valueOf(item.tagList.id));
				values.put("UPDATE_TIME", Long.valueOf(item.fetchedAt));
				values.put("ORIGINAL_ID", item.externalId);

				// The source title is stored only for items that have no feed (feed id 0).
				if (item.tagList.id == 0) {
					values.put("SOURCE", item.sourceTitle);
				}

				values.put("AUTHOR", item.author);

				item.id = (int) ContentUris.parseId(contentResolver.insert(
						ItemColumns.CONTENT_URI, values));
				// The new row id is recorded by original id. If the map is still null, this call
				// first loads the whole item table into it.
				itemIdCache().put(item.externalId, item.id);

				// Attachments are original tag ids. Old links are removed first, then each tag is
				// linked without a duplicate check; tags missing from tagIdCache are skipped by
				// applyTag.
				if (item.attachments != null) {
					deleteItemTags(item.id);

					for (String tagId : (List<String>) item.attachments) {
						applyTag(item.id, tagId, false);
					}
				}
			} else {
				values.put("READ", Integer.valueOf(item.readState));

				contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
						new String[] { String.valueOf(item.id) });
			}

			saved = true;

		} catch (Throwable e) {
			// An item with the same original id may already be stored
			Article other = loadItemByOriginalId(item.externalId, itemQuery,
					allFeedsQuery);

			if (other != null) {
				Log.w("Reader", "SHOULD NEVER GET HERE >> Saving duplicated item: " + item.title);

				// The item adopts the stored row's id and its description, content and image, in
				// place of its own filtered values.
				item.id = other.id;
				item.description = other.description;
				item.content = other.content;
				item.imageUrl = other.imageUrl;
				saved = true;
			} else {
				e.printStackTrace();
				saved = false;
			}
		}

		return saved;
	}

	/**
	 * Writes only the CONTENT column and does nothing for an unsaved item (id 0). Always returns
	 * true.
	 */
	public static boolean updateItemContent(Article item) {
		ContentValues values = new ContentValues();

		if (item.id != 0) {
			values.put("CONTENT", item.content);

			contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
					new String[] { String.valueOf(item.id) });
		}

		return true;
	}

	/**
	 * Does nothing at all when attachments is null. READ is overwritten only when readInfoObtained
	 * is set. The flag columns are always written, and the item's tag links are replaced by the
	 * attachments list.
	 */
	public static void updateItemState(Article item, boolean readInfoObtained) {
		if (item.attachments != null) {
			ContentValues values = new ContentValues();

			if (readInfoObtained) {
				values.put("READ", Integer.valueOf(item.readState));
			}

			values.put("SHARED", Boolean.valueOf(item.saved));
			values.put("STARRED", Boolean.valueOf(item.flagged));
			values.put("LIKED", Boolean.valueOf(item.pinned));
			values.put("KEPT", Boolean.valueOf(item.isFlagged()));

			contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
						new String[] { String.valueOf(item.id) });

			deleteItemTags(item.id);

			for (String tagId : (List<String>) item.attachments) {
				applyTag(item.id, tagId, false);
			}
		}
	}

	/**
	 * Links the tag to the item unless that link already exists.
	 */
	private static void tagItem(Article item, String tagId) {
		applyTag(item.id, tagId, true);
	}

	/**
	 * Maps the original tag id to its row id through tagIdCache. A result of 0 or less means the
	 * tag is unknown, and no link is written. With ensureUnique set, the link table is queried
	 * first.
	 */
	private static void applyTag(int itemId, String originalTagId, boolean ensureUnique) {
		int tagId = getIdByOriginalId(originalTagId);

		if (tagId <= 0) {
			return;
		}

		if (ensureUnique) {
			if (!hasItemTag(itemId, originalTagId)) {
				insertItemTag(itemId, tagId);
			}
		} else {
			insertItemTag(itemId, tagId);
		}
	}

	private static void insertItemTag(int itemId, int tagId) {
		ContentValues values = new ContentValues();
		// Every item link written here uses ITEM_TYPE 2, and the delete and lookup queries below
		// filter on the same value.
		values.put("ITEM_TYPE", Integer.valueOf(2));
		values.put("ITEM_ID", Integer.valueOf(itemId));
		values.put("TAG_ID", Integer.valueOf(tagId));

		contentResolver.insert(TagOfItemColumns.CONTENT_URI, values);
	}

	/**
	 * An unknown original id resolves to 0, so the delete then matches only links whose TAG_ID is
	 * 0.
	 */
	private static void removeItemTag(int itemId, String originalTagId) {
		int tagId = getIdByOriginalId(originalTagId);
		deleteItemTag(itemId, tagId);
	}

	/**
	 * Despite its name, the last parameter is compared with TAG_ID. Callers pass tag row ids.
	 */
	private static void deleteItemTag(int itemId, int originalTagId) {
		contentResolver.delete(
				TagOfItemColumns.CONTENT_URI,
				"ITEM_TYPE=? AND ITEM_ID=? AND TAG_ID=?",
				new String[] { String.valueOf(2), String.valueOf(itemId), String.valueOf(originalTagId) }
		);
	}

	private static void deleteItemTags(int itemId) {
		contentResolver.delete(TagOfItemColumns.CONTENT_URI,
				"ITEM_TYPE=? AND ITEM_ID=?",
				new String[] { String.valueOf(2), String.valueOf(itemId) });
	}

	/**
	 * Resolves the original id to a row id again, and reports whether at least one matching link
	 * row exists.
	 */
	private static boolean hasItemTag(int itemId, String originalTagId) {
		int tagId = getIdByOriginalId(originalTagId);
		Cursor cursor = contentResolver.query(TagOfItemColumns.CONTENT_URI,
				new String[] { "ID" },
				"ITEM_TYPE=? AND ITEM_ID=? AND TAG_ID=?",
				new String[] { String.valueOf(2), String.valueOf(itemId), String.valueOf(tagId) },
				null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Returns null when no row has this id. With a feed projection, the feed id that the item
	 * projection placed in tagList is replaced by the full feed, loaded through the feed cache.
	 */
	public static Article loadItem(int id, ItemQuery projection,
			FeedQuery feedProjection) {
		Article item = null;
		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				projection.getProjection(), "ID=?",
				new String[] { String.valueOf(id) }, null);

		if (cursor.moveToFirst()) {
			item = projection.fromCursor(cursor);

			if (feedProjection != null) {
				item.tagList = loadFeedById(item.tagList.id, feedProjection);
			}
		}

		cursor.close();

		return item;
	}

	/**
	 * Sorts by UPDATE_TIME descending and reads only the first row. Returns 0 when there are no
	 * items.
	 */
	public static long latestUpdateTime() {
		Cursor cursor = contentResolver.query(ItemColumns.itemUri(1),
				new String[] { "UPDATE_TIME" }, null, null, "UPDATE_TIME DESC");
		long latestUpdated = 0;

		if (cursor.moveToFirst()) {
			latestUpdated = cursor.getLong(0);
		}

		cursor.close();

		return latestUpdated;
	}

	/**
	 * Maps each starred item's original id to its Integer row id. The initial capacity of 1000
	 * only sizes the map.
	 */
	public static HashMap starredIdsByOriginalId() {
		HashMap starred = new HashMap(1000);

		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				new String[] { "ORIGINAL_ID", "ID" },
				"STARRED!=0", null, null);

		if (cursor.moveToFirst()) {
			final int originalIdIndex = cursor.getColumnIndex("ORIGINAL_ID");
			final int idIndex = cursor.getColumnIndex("ID");

			do {
				starred.put(cursor.getString(originalIdIndex), cursor.getInt(idIndex));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return starred;
	}

	/**
	 * The value is true only when READ is exactly 1; every other READ value maps to false.
	 */
	public static Map readStateByOriginalId() {
		Map readStates = new HashMap();
		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				new String[] { "ORIGINAL_ID", "READ" }, null, null, null);

		if (cursor.moveToFirst()) {
			final int originalIdIndex = cursor.getColumnIndex("ORIGINAL_ID");
			final int readIndex = cursor.getColumnIndex("READ");
			do {
				readStates.put(cursor.getString(originalIdIndex),
						(cursor.getInt(readIndex) == 1));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return readStates;
	}

	/**
	 * Same result shape as loadItem, but the lookup is by original id; returns null when no row
	 * matches.
	 */
	public static Article loadItemByOriginalId(String originalId,
			ItemQuery projection, FeedQuery feedProjection) {
		Article item = null;
		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				projection.getProjection(), "ORIGINAL_ID=?",
				new String[] { originalId }, null);

		if (cursor.moveToFirst()) {
			item = projection.fromCursor(cursor);

			if (feedProjection != null) {
				item.tagList = loadFeedById(item.tagList.id, feedProjection);
			}
		}

		cursor.close();

		return item;
	}

	/**
	 * Marks items read and returns how many were unread beforehand. -1 for both arguments means
	 * every item. Otherwise a feedId other than -1 takes precedence, and the category is used only
	 * when feedId is -1.
	 */
	public static int markRead(int category, int feedId) {
		int unreadCount;

		if (category == -1 && feedId == -1) {
			unreadCount = unreadCountAll();

			ContentValues values = new ContentValues();
			values.put("READ", Integer.valueOf(1));

			contentResolver.update(ItemColumns.CONTENT_URI, values,
					"READ!=1", null);
		} else if (feedId != -1) {
			unreadCount = unreadCountForFeed(feedId);

			ContentValues values = new ContentValues();
			values.put("READ", Integer.valueOf(1));

			// feedId is an int, so it can be put into the selection directly without quotes.
			contentResolver.update(ItemColumns.CONTENT_URI, values,
					"FEED_ID=" + feedId + " AND READ!=1", null);

		} else {
			unreadCount = unreadCountForTag(category);

			// When the tag has no unread items, the query is skipped.
			if (unreadCount > 0) {
				Cursor cursor = contentResolver.query(
						ItemColumns.tagItemsUri(Integer.MAX_VALUE),
						new String[] { "ID" },
						"READ!=1 AND " + "TAG_ID=" + category, null, "ID");

				if (cursor.moveToFirst()) {
					// Ids are sent in batches of 30. The array is reused, and updateReadByIds
					// reads only the first count entries. Example: 65 ids give updates of 30, 30
					// and then 5.
					int[] articleIds = new int[30];
					int count = 0;

					do {
						articleIds[count] = cursor.getInt(0);

						if (++count == 30) {
							updateReadByIds(articleIds, count, 1);
							count = 0;
						}
					} while (cursor.moveToNext());

					if (count > 0) {
						updateReadByIds(articleIds, count, 1);
					}
				}
			}
		}

		return unreadCount;
	}

	/**
	 * Flips the read state through markItemUnread or markItemRead and returns the job that was
	 * queued.
	 */
	public static SyncJob toggleRead(Article src) {
		return src.isRead() ?
				markItemUnread(src) :
				markItemRead(src);
	}

	/**
	 * Updates the model and the row, deletes any pending job of code 2 for this item, then inserts
	 * a code 1 job. The returned job carries its new row id.
	 */
	public static SyncJob markItemRead(Article item) {
		SyncJob job;

		item.readState = 1;

		ContentValues values = new ContentValues();
		values.put("READ", Integer.valueOf(item.readState));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(item.id) });

		job = new ReadStateSyncJob(2, item.externalId);
		deleteJob(job.type, job.params);

		job = new ReadStateSyncJob(1, item.externalId);
		insertJob(job);

		return job;
	}

	/**
	 * Mirror of markItemRead: deletes the pending code 1 job and queues a code 2 one.
	 */
	public static SyncJob markItemUnread(Article item) {
		SyncJob job;

		item.readState = 0;

		ContentValues values = new ContentValues();
		values.put("READ", Integer.valueOf(item.readState));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(item.id) });

		job = new ReadStateSyncJob(1, item.externalId);
		deleteJob(job.type, job.params);

		job = new ReadStateSyncJob(2, item.externalId);
		insertJob(job);

		return job;
	}

	/**
	 * Needs at least one id, because setLength drops the last character on the assumption that it
	 * is a trailing comma. Example: three ids with readState 1 give "READ!=1 AND ORIGINAL_ID IN
	 * (?,?,?)". Rows already in the target state are not touched.
	 */
	public static void updateReadByOriginalIds(String[] originalIds,
			int readState) {
		ContentValues values = new ContentValues();
		values.put("READ", Integer.valueOf(readState));

		StringBuilder where = new StringBuilder();
		where.append("READ").append("!=").append(readState).append(" AND ");
		where.append("ORIGINAL_ID");
		where.append(" IN (");

		int length = originalIds.length;
		for (int i = 0; i < length; i++) {
			where.append("?,");
		}

		where.setLength(where.length() - 1);
		where.append(")");

		contentResolver.update(ItemColumns.CONTENT_URI, values, where.toString(), originalIds);
	}

	/**
	 * Ids are written straight into the IN list as integers, not as bound arguments. count must be
	 * between 1 and articleIds.length; the early return covers only a null or empty array.
	 */
	public static void updateReadByIds(int[] articleIds, int count, int readState) {
		if ((articleIds == null) || (articleIds.length == 0)) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("READ", Integer.valueOf(readState));

		StringBuilder where = new StringBuilder();
		where.append("ID");
		where.append(" IN (");

		for (int i = 0; i < count; i++) {
			where.append(articleIds[i]).append(",");
		}

		where.setLength(where.length() - 1);
		where.append(")");

		contentResolver.update(ItemColumns.CONTENT_URI, values, where.toString(), null);
	}

	public static SyncJob toggleStarred(Article src) {
		return src.flagged ?
				unstarItem(src) :
				starItem(src);
	}

	/**
	 * Sets both columns to 0 whatever the item's other flags, and removes the local starred-tag
	 * link. No sync job is queued.
	 */
	public static void clearStarAndKeep(int articleId) {
		ContentValues values = new ContentValues();
		values.put("STARRED", Integer.valueOf(0));
		values.put("KEPT", Integer.valueOf(0));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(articleId) });

		removeItemTag(articleId, SessionManager.getSyncClient().getStarredStreamId());
	}

	public static SyncJob toggleShared(Article src) {
		return src.saved ?
				unshareItem(src) :
				shareItem(src);
	}

	/**
	 * flagged is set before isFlagged() is read for KEPT. The starred stream id comes from the
	 * sync client and is used as the tag.
	 */
	public static SyncJob starItem(Article item) {
		item.flagged = true;

		ContentValues values = new ContentValues();
		values.put("STARRED", Integer.valueOf(1));
		values.put("KEPT", Boolean.valueOf(item.isFlagged()));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(item.id) });

		return queueTagSyncJob(item, SessionManager.getSyncClient().getStarredStreamId(), true);
	}

	/**
	 * Clears the star and KEPT from the current flags, then removes the starred tag link and
	 * queues a removal job.
	 */
	public static SyncJob unstarItem(Article item) {
		item.flagged = false;

		ContentValues values = new ContentValues();
		values.put("STARRED", Integer.valueOf(0));
		values.put("KEPT", Boolean.valueOf(item.isFlagged()));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(item.id) });

		return queueTagRemovalJob(item, SessionManager.getSyncClient().getStarredStreamId());
	}

	public static SyncJob shareItem(Article item) {
		item.saved = true;

		ContentValues values = new ContentValues();
		values.put("SHARED", Integer.valueOf(1));
		values.put("KEPT", Boolean.valueOf(item.isFlagged()));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(item.id) });

		// The shared state is queued as a tag job whose tag id is the empty string.
		return queueTagSyncJob(item, "", true);
	}

	public static SyncJob unshareItem(Article item) {
		item.saved = false;

		ContentValues values = new ContentValues();
		values.put("SHARED", Integer.valueOf(0));
		values.put("KEPT", Boolean.valueOf(item.isFlagged()));

		contentResolver.update(ItemColumns.CONTENT_URI, values, "ID=?",
				new String[] { String.valueOf(item.id) });

		return queueTagRemovalJob(item, "");
	}

	/**
	 * Deletes any pending code 2 job for this item and tag, optionally links the tag locally with
	 * a duplicate check, then inserts a code 1 job.
	 */
	public static SyncJob queueTagSyncJob(Article item, String tag,
			boolean locallyAppliedFirst) {
		SyncJob job;
		job = new TagSyncJob(2, item.externalId, tag);
		deleteJob(job.type, job.params);

		if (locallyAppliedFirst) {
			tagItem(item, tag);
		}

		job = new TagSyncJob(1, item.externalId, tag);
		insertJob(job);

		return job;
	}

	/**
	 * Mirror of queueTagSyncJob: deletes the pending code 1 job, always removes the local link,
	 * then queues a code 2 job.
	 */
	public static SyncJob queueTagRemovalJob(Article item, String tag) {
		SyncJob job = new TagSyncJob(1, item.externalId, tag);
		deleteJob(job.type, job.params);

		removeItemTag(item.id, tag);

		job = new TagSyncJob(2, item.externalId, tag);
		insertJob(job);

		return job;
	}

	/**
	 * Returns null for any name other than the three listed.
	 */
	public static synchronized UrlResolver getResolver(String name) {
		return "InstaPaper".equals(name) ? instaPaperService :
				"Readability".equals(name) ? readabilityService :
				"BuiltIn".equals(name) ? builtInService : null;
	}

	/**
	 * A mobilizer of null or "No" skips fetching. Otherwise the fetched text is appended after the
	 * original content, which is kept inside an HTML comment. The content processors run in every
	 * case, including when fetching is skipped or fails.
	 */
	public static void filterContent(Article item, String mobilizer) {
		if (mobilizer != null && !"No".equals(mobilizer)) {
			try {
				String mobilized = getResolver(mobilizer).mobilize(item.link);

				if (mobilized != null) {
					StringBuilder builder = new StringBuilder();
					// marker > 0 means the content already holds a saved original. Everything up
					// to and including the marker is kept, and any earlier mobilized text after it
					// is dropped.
					int marker = item.content.indexOf(" ORIGINAL -->");

					// The original content is kept inside a comment in front of the mobilized one
					if (marker > 0) {
						int end = marker + " ORIGINAL -->".length();
						builder.append(item.content.subSequence(0, end));
					} else {
						builder.append("<!-- ORIGINAL ");
						// Existing HTML comments are stripped so that none can close the wrapper
						// early. Example: "<p>A</p><!-- x -->" becomes "<!-- ORIGINAL <p>A</p>
						// ORIGINAL -->" followed by the mobilized text.
						builder.append(item.content.replaceAll("(?is)<!--.*?-->", ""));
						builder.append(" ORIGINAL -->");
					}

					item.content = builder.append(mobilized).toString();
				}
			} catch (Throwable e) {
				// Mobilizer failures leave the content unchanged
			}
		}

		for (ContentProcessor processor : (List<ContentProcessor>) contentFilters) {
			processor.process(item);
		}
	}

	/**
	 * Assumes the content starts with the "<!-- ORIGINAL " prefix that filterContent writes.
	 * Example: "<!-- ORIGINAL <p>A</p> ORIGINAL --><div>M</div>" becomes "<p>A</p>". The content
	 * is written back even when no marker is found.
	 */
	public static void restoreOriginalContent(Article item) {
		if (item.content != null) {
			int marker = item.content.indexOf(" ORIGINAL -->");

			if (marker > 0) {
				item.content = item.content.substring("<!-- ORIGINAL ".length(), marker);
			}

			updateItemContent(item);
		}
	}

	/**
	 * Queries the table directly and returns -1 for a null or unknown original id.
	 * getItemIdByOriginalId instead reads the cache and returns 0.
	 */
	public static int findItemId(String originalId) {
		int id = -1;

		if (originalId != null) {
			Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
					new String[] { "ID" }, "ORIGINAL_ID=?",
					new String[] { originalId }, null);

			id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
			cursor.close();
		}

		return id;
	}

	/**
	 * The stored id of the item with this original id, from the id cache; 0 when there is none.
	 */
	public static int getItemIdByOriginalId(String originalId) {
		Integer id = originalId == null ? null : (Integer) itemIdCache().get(originalId);
		return id != null ? id.intValue() : 0;
	}

	/**
	 * On first use, or after a clear, loads every ORIGINAL_ID to ID pair while holding the lock.
	 * Callers then use the returned ConcurrentHashMap outside the lock.
	 */
	private static ConcurrentHashMap itemIdCache() {
		synchronized (itemIdCacheLock) {
			if (itemIdCache == null) {
				itemIdCache = new ConcurrentHashMap();
				Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
						new String[] { "ORIGINAL_ID", "ID" }, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						itemIdCache.put(cursor.getString(0), cursor.getInt(1));
					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			return itemIdCache;
		}
	}

	private static void clearItemIdCache() {
		synchronized (itemIdCacheLock) {
			itemIdCache = null;
		}
	}

	/**
	 * Issues one delete per item of the feed for the given tag's row id.
	 */
	public static void untagFeedItems(TagList feed, Category tag) {
		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				new String[] { "ID" }, "FEED_ID=?",
				new String[] { String.valueOf(feed.id) }, null);

		if (cursor.moveToFirst()) {
			do {
				deleteItemTag(cursor.getInt(0), tag.id);
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	/**
	 * Issues one insert per item of the feed. A failed insert is swallowed, so items that already
	 * have the link do not stop the loop.
	 */
	public static void tagFeedItems(TagList feed, Category tag) {
		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				new String[] { "ID" }, "FEED_ID=?",
				new String[] { String.valueOf(feed.id) }, null);

		if (cursor.moveToFirst()) {
			do {
				int itemId = cursor.getInt(0);

				try {
					insertItemTag(itemId, tag.id);
				} catch (Throwable e) {
					// Already tagged items are skipped
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	/**
	 * The selection supplies the URI, where clause, arguments and sort order. With a feed
	 * projection, each item's feed is resolved through loadFeedById, so a feed shared by many
	 * items is queried once while its cached reference is live.
	 */
	public static ArrayList loadItems(ItemSelection selection,
			ItemQuery projection, FeedQuery feedProjection) {
		Cursor cursor = contentResolver.query(selection.getUri(),
				projection.getProjection(), selection.getSelection(),
				selection.getSelectionArgs(), selection.getSortOrder());
		ArrayList items = new ArrayList();
		items.clear();

		if (cursor.moveToFirst()) {
			do {
				Article item = projection.fromCursor(cursor);

				if (feedProjection != null) {
					item.tagList = loadFeedById(item.tagList.id, feedProjection);
				}

				items.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return items;
	}

	/**
	 * Maps feed id to the UNREAD column of the unread-items URI. Feeds missing from the result
	 * read as 0 through SparseIntArray.get.
	 */
	public static SparseIntArray unreadCountsByFeed() {
		Cursor cursor = contentResolver.query(ItemColumns.allUnreadItemsUri(),
				new String[] { "FEED_ID", "UNREAD" },
				"READ=0", null, null);

		SparseIntArray counts = new SparseIntArray();

		if (cursor.moveToFirst()) {
			do {
				counts.put(cursor.getInt(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return counts;
	}

	/**
	 * Reads UNREAD from the first matching row; returns 0 when there is none.
	 */
	public static int unreadCountForFeed(int feedId) {
		Cursor cursor = contentResolver.query(ItemColumns.allUnreadItemsUri(),
				new String[] { "FEED_ID", "UNREAD" },
				"FEED_ID=" + feedId + " AND READ=0",
				null, null);
		int unreadCount = cursor.moveToFirst() ? cursor.getInt(1) : 0;

		cursor.close();

		return unreadCount;
	}

	/**
	 * Total unread count from the first row of the unread-items URI; 0 when there are no rows.
	 */
	public static int unreadCountAll() {
		Cursor cursor = contentResolver.query(ItemColumns.unreadItemsUri(),
				new String[] { "UNREAD" }, "READ=0", null, null);
		int unreadCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;

		cursor.close();

		return unreadCount;
	}

	/**
	 * Counts distinct item ids over the whole table.
	 */
	public static int countItems() {
		Cursor cursor = contentResolver.query(ItemColumns.CONTENT_URI,
				new String[] { "COUNT(DISTINCT ID)" }, null, null, null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;

		cursor.close();

		return count;
	}

	/**
	 * Same count, limited to the selection's URI, where clause and arguments.
	 */
	public static int countItems(ItemSelection selection) {
		Cursor cursor = contentResolver.query(selection.getUri(),
				new String[] { "COUNT(DISTINCT ID)" }, selection.getSelection(),
				selection.getSelectionArgs(), null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;

		cursor.close();

		return count;
	}

	/**
	 * Stores the job's type and params, then writes the new row id back into job.id.
	 */
	public static void insertJob(SyncJob job) {
		ContentValues values = new ContentValues();

		values.put("JOB_TYPE", job.type);
		values.put("PARAMS", job.params);

		job.id = (int) ContentUris.parseId(contentResolver.insert(JobColumns.CONTENT_URI, values));
	}

	/**
	 * Sorting by PARAMS and then ID puts jobs for the same params next to each other, in insertion
	 * order. Rows whose JOB_TYPE matches neither known type are dropped.
	 */
	public static ArrayList loadJobs(int accountType) {
		Cursor cursor = contentResolver.query(JobColumns.jobUri(accountType), new String[] {
				"ID", "JOB_TYPE", "PARAMS" }, null, null, "PARAMS ASC, ID ASC");

		ArrayList jobs = new ArrayList();

		if (cursor.moveToFirst()) {
			do {
				SyncJob job = null;
				String type = cursor.getString(1);

				if ("SYNC_ITEM_TAG_JOB".equals(type)) {
					job = new TagSyncJob(cursor.getLong(0),
							cursor.getString(2));
				} else if ("SYNC_READ_STATE_JOB".equals(type)) {
					job = new ReadStateSyncJob(cursor.getLong(0),
							cursor.getString(2));
				}

				if (job != null) {
					jobs.add(job);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return jobs;
	}

	/**
	 * Deletes every pending job with this exact type and params.
	 */
	public static void deleteJob(String type, String params) {
		contentResolver.delete(JobColumns.CONTENT_URI, "JOB_TYPE=? AND PARAMS=?",
				new String[] { type, params });
	}

	public static void deleteJobById(long id) {
		contentResolver.delete(JobColumns.CONTENT_URI, "ID=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Adds the key -1, set to the total unread count. -1 is the id that rebuildSubscriptions gives
	 * the all-items node.
	 */
	public static SparseIntArray unreadCountsByTag() {
		Cursor cursor = contentResolver.query(ItemColumns.unreadTagItemsUri(),
				new String[] { "TAG_ID", "UNREAD" },
				"READ=0", null, null);

		SparseIntArray counts = new SparseIntArray();

		if (cursor.moveToFirst()) {
			do {
				counts.put(cursor.getInt(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}

		int unreadCount = unreadCountAll();
		counts.put(-1, unreadCount);
		cursor.close();

		return counts;
	}

	/**
	 * Reads UNREAD from the first row for this tag; returns 0 when the tag has no unread items.
	 */
	public static int unreadCountForTag(int tagId) {
		Cursor cursor = contentResolver.query(ItemColumns.unreadTagItemsUri(),
				new String[] { "TAG_ID", "UNREAD" },
				"TAG_ID=" + tagId + " AND READ=0",
				null, null);
		int unreadCount = 0;

		if (cursor.moveToFirst()) {
			unreadCount = cursor.getInt(1);
		}

		cursor.close();

		return unreadCount;
	}

	/**
	 * Loads every tag row ordered by SORT_ID. TYPE is narrowed to a byte.
	 */
	public static ArrayList loadSubscriptions() {
		Cursor cursor = contentResolver.query(TagColumns.CONTENT_URI,
				new String[] { "ID", "TYPE", "ORIGINAL_ID",
						"TITLE", "SUBSCRIPTION_ORDERING", "SORT_ID" },
						null, null, "SORT_ID");

		ArrayList subscriptions = new ArrayList();

		if (cursor.moveToFirst()) {
			do {
				Category sub = new Category(cursor.getInt(0), (byte) cursor.getInt(1), cursor.getString(2));

				sub.label = cursor.getString(3);
				sub.ordering = cursor.getString(4);
				sub.sortId = cursor.getString(5);
				subscriptions.add(sub);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return subscriptions;
	}

	/**
	 * Returns null when no tag has this id. SUBSCRIPTION_ORDERING is not read here, so ordering
	 * stays unset.
	 */
	public static Category loadSubscription(int id) {
		Cursor cursor = contentResolver.query(TagColumns.CONTENT_URI, new String[] { "ID",
				"TYPE", "ORIGINAL_ID", "TITLE", "SORT_ID" }, "ID=?",
				new String[] { String.valueOf(id) }, "SORT_ID");
		Category sub = null;

		if (cursor.moveToFirst()) {
			sub = new Category(cursor.getInt(0), (byte) cursor.getInt(1),
					cursor.getString(2));
			sub.label = cursor.getString(3);
			sub.sortId = cursor.getString(4);
		}

		cursor.close();

		return sub;
	}

	/**
	 * A tag with id 0 is inserted and receives its row id. Any other id has only its type, title
	 * and ordering updated.
	 */
	public static void saveSubscription(Category sub) {
		ContentValues values = new ContentValues();

		if (sub.id == 0) {
			values.put("TYPE", Byte.valueOf(sub.type));
			values.put("ORIGINAL_ID", sub.externalId);
			values.put("TITLE", sub.label);

			if (sub.sortId == null) {
				// The default sort id is eight characters, the same width as one chunk of an
				// ordering string.
				sub.sortId = "00000000";
			}

			values.put("SORT_ID", sub.sortId);
			values.put("SUBSCRIPTION_ORDERING", sub.ordering);

			sub.id = (int) ContentUris.parseId(contentResolver.insert(TagColumns.CONTENT_URI, values));

			// Existing mappings are left untouched. The update branch never changes ORIGINAL_ID or
			// SORT_ID. An empty cache stays empty, so the next lookup loads every tag.
			if (tagIdCache != null && tagIdCache.size() > 0 && !tagIdCache.containsKey(sub.externalId)) {
				tagIdCache.put(sub.externalId, sub.id);
			}
		} else {
			values.put("TYPE", Byte.valueOf(sub.type));
			values.put("TITLE", sub.label);
			values.put("SUBSCRIPTION_ORDERING", sub.ordering);

			contentResolver.update(TagColumns.CONTENT_URI,
					values,
					"ID=?",
					new String[] { String.valueOf(sub.id) });
		}
	}

	/**
	 * Applies only to stored tags of type 2. Replaces both the original id and the title, moves
	 * the cache mapping to the new original id, and rebuilds the subscription tree.
	 */
	public static boolean renameSubscription(Category sub, String newTitle,
			String tagId) {
		boolean saved = false;

		if (sub.id > 0 && sub.type == 2) {
			ContentValues values = new ContentValues();

			String oldId = sub.externalId;
			sub.externalId = tagId;
			sub.label = newTitle;

			values.put("ORIGINAL_ID", sub.externalId);
			values.put("TITLE", sub.label);

			contentResolver.update(TagColumns.CONTENT_URI, values, "ID=?",
					new String[] { String.valueOf(sub.id) });

			if (tagIdCache != null) {
				tagIdCache.remove(oldId);
				tagIdCache.put(sub.externalId, sub.id);
			}

			invalidateSubscriptions();
			saved = true;
		}

		return saved;
	}

	/**
	 * After this, the next getIdByOriginalId reloads every tag from the table.
	 */
	public static void clearSubscriptionIdCache() {
		if (tagIdCache != null)
			tagIdCache.clear();
	}

	/**
	 * Removes the first cache key that maps to this id, then the tag row. Removing keys while
	 * iterating a ConcurrentHashMap key set is allowed.
	 */
	public static void deleteSubscription(int id) {
		for (Iterator iterator = tagIdCache.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			int c = ((Integer) tagIdCache.get(key)).intValue();

			if (c == id) {
				tagIdCache.remove(key);
				break;
			}
		}

		contentResolver.delete(TagColumns.CONTENT_URI, "ID=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Returns 0 for any original id that is not in the tag table.
	 */
	public static int getIdByOriginalId(String tagId) {
		ensureSubscriptionIds();
		return tagIdCache.containsKey(tagId) ?
				((Integer) tagIdCache.get(tagId)).intValue() :
				0;
	}

	/**
	 * Loads the tags only while the cache is empty; a cache with any entries is used as it is.
	 */
	private static void ensureSubscriptionIds() {
		if (tagIdCache.size() == 0) for (Category sub : (ArrayList<Category>) loadSubscriptions()) {
			tagIdCache.put(sub.externalId, Integer.valueOf(sub.id));
		}
	}

	/**
	 * Empties all three id and feed caches, then deletes jobs, item-tag links, tags, items and
	 * feeds, in that order.
	 */
	public static void clearAll() {
		tagIdCache.clear();
		feedCache.clear();
		clearItemIdCache();
		contentResolver.delete(JobColumns.CONTENT_URI, null, null);
		contentResolver.delete(TagOfItemColumns.CONTENT_URI, null, null);
		contentResolver.delete(TagColumns.CONTENT_URI, null, null);
		contentResolver.delete(ItemColumns.CONTENT_URI, null, null);
		contentResolver.delete(FeedColumns.CONTENT_URI, null, null);
	}

	public static void deleteItemsOfFeed(int feedId) {
		contentResolver.delete(ItemColumns.CONTENT_URI, "FEED_ID=?",
				new String[] { String.valueOf(feedId) });
	}

	private static String feedMobilizer(int feedId) {
		return AppSettings.getFeedMobilizer(feedId);
	}

	/**
	 * Clears the three lookup caches but leaves the subscription tree.
	 */
	public static void resetCaches() {
		feedCache.clear();
		clearSubscriptionIdCache();
		clearItemIdCache();
	}

	/**
	 * Always hides feeds marked don't-sync.
	 */
	public static ArrayList loadSubscriptionList(Context context,
			boolean hideEmpty, ReaderSource articles) {
		return buildSubscriptionList(context, true, hideEmpty, articles);
	}

	/**
	 * The lock covers only filling subscriptionCache: first from the file, and only if that leaves
	 * it null, by a rebuild. The returned nodes are copies, so the unread counts set here never
	 * reach the cached tree. A null articles leaves every count at 0.
	 */
	public static ArrayList buildSubscriptionList(Context context,
			boolean hideDontSync, boolean hideEmpty, ReaderSource articles) {
		synchronized (subscriptionLock) {
			if (subscriptionCache == null) {
				loadSubscriptionsFile();

				if (subscriptionCache == null) {
					rebuildSubscriptions(context);
				}
			}
		}

		SparseIntArray tagUnreadCounts = new SparseIntArray();
		SparseIntArray feedUnreadCounts = new SparseIntArray();

		if (articles != null) {
			articles.reloadUnreadCounts();
			tagUnreadCounts = articles.getTagUnreadCounts();
			feedUnreadCounts = articles.getFeedUnreadCounts();
		}

		ArrayList list = new ArrayList();

		if ((subscriptionCache != null) && (subscriptionCache.size() > 0)) {
			for (TreeNode src : (ArrayList<TreeNode>) subscriptionCache) {
				TreeNode copy = new TreeNode(src);

				// Type 3 nodes take their count from feedUnreadCounts and all others from
				// tagUnreadCounts. Type 3 nodes marked don't-sync are hidden when hideDontSync is set.
				if (copy.type != 3) {
					copy.unreadCount = tagUnreadCounts.get(copy.id);
				} else {
					if (hideDontSync && AppSettings.isDontSync(copy.id)) {
						continue;
					}
					copy.unreadCount = feedUnreadCounts.get(copy.id);
				}

				if (src.children != null) {
					copy.children = new ArrayList();

					for (TreeNode childSrc : (ArrayList<TreeNode>) src.children) {
						TreeNode child = new TreeNode(childSrc);

						if (child.type != 3) {
							child.unreadCount = tagUnreadCounts.get(child.id);
						} else {
							if (hideDontSync && AppSettings.isDontSync(child.id)) {
								continue;
							}
							child.unreadCount = feedUnreadCounts.get(child.id);
						}

						if (hideEmpty && child.unreadCount == 0) {
							continue;
						}

						copy.children.add(child);
					}
				}

				// Type 1 nodes, the all-items and starred entries, are always kept. Other nodes
				// are dropped under hideEmpty when their own count is 0, whatever their children
				// hold. Example: a tag with count 0 and one child with count 3 is still dropped.
				if (copy.type == 1 || !hideEmpty || copy.unreadCount != 0) {
					list.add(copy);
				}
			}
		}

		return list;
	}

	/**
	 * The theme style is reapplied before rebuilding, so the icon attributes resolved in
	 * rebuildSubscriptions follow the current setting. The rebuild also rewrites
	 * subscriptions.json.
	 */
	public static void invalidateSubscriptions() {
		synchronized (subscriptionLock) {
			subscriptionCache = null;

			Application.getInstance().getTheme().applyStyle(AppSettings.getTheme(), true);

			rebuildSubscriptions(Application.getInstance());
		}
	}

	/**
	 * Only the file is removed; the in-memory tree is left as it is.
	 */
	public static void deleteSubscriptionsFile() {
		Application.getInstance().deleteFile("subscriptions.json");
	}

	/**
	 * Builds the root list: the all-items node with id -1, the starred node, a node per tag with
	 * its feeds as children, and then feeds that have no tag. The list is then sorted, cached and
	 * written to file. Icons are stored as resource ids converted to strings.
	 */
	protected static ArrayList rebuildSubscriptions(Context context) {
		boolean includeFeedIcons = AppSettings.isDisplayFeedIcon();
		boolean useTitleSort = AppSettings.getSortSubscriptionsBy() == ReaderConstants.SORT_SUBSCRIPTIONS_BY_TITLE;

		List subscriptions = loadSubscriptions();
		ArrayList list = new ArrayList();

		TypedValue v = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.iconTag, v, true);

		String tagIcon = "" + v.resourceId;
		context.getTheme().resolveAttribute(R.attr.iconFeed, v, true);

		String feedIcon = "" + v.resourceId;
		TreeNode tree = new TreeNode();
		tree.id = -1;
		tree.title = context.getString(R.string.all_items);

		context.getTheme().resolveAttribute(R.attr.iconLatest, v, true);

		tree.icon = ("" + v.resourceId);
		tree.type = 1;

		list.add(tree);

		tree = new TreeNode();
		tree.title = context.getString(R.string.starred);

		context.getTheme().resolveAttribute(R.attr.iconStarred, v, true);

		tree.icon = ("" + v.resourceId);
		tree.type = 1;

		list.add(tree);

		HashMap stacked = new HashMap();
		ArrayList strayFeeds = new ArrayList();

		// Loaded with cacheIt false, so clearing items below leaves cached feeds unchanged. A
		// feed's items are the original ids of its tags.
		for (TagList f : (ArrayList<TagList>) loadFeeds(feedListQuery, false)) {
			ArrayList items = f.items;

			if (items == null || items.size() == 0) {
				strayFeeds.add(toSubscription(f, includeFeedIcons, feedIcon));
			} else {
				ArrayList collection;
				// A feed listed under several tags becomes a separate child node under each of
				// them.
				for (String tagId : (ArrayList<String>) items) {
					if (stacked.containsKey(tagId)) {
						collection = (ArrayList) stacked.get(tagId);
					} else {
						collection = new ArrayList();
						stacked.put(tagId, collection);
					}

					collection.add(toSubscription(f, includeFeedIcons, feedIcon));
				}
			}

			f.items = null;
		}

		TreeNode tag;
		ReaderService client = SessionManager.getSyncClient();

		for (Category s : (List<Category>) subscriptions) {
			String label = s.label;

			// The starred tag gives its row id to the starred node at index 1. Type 1 tags other
			// than "blogger-following" get no node of their own.
			if (s.type == 1) {
				if (client.getStarredStreamId().equals(s.externalId)) {
					((TreeNode) list.get(1)).id = s.id;
				}

				if (!"blogger-following".equals(label))
					continue;
			}

			tag = new TreeNode();
			tag.id = s.id;

			if (s.type == 1 && "blogger-following".equals(label)) {
				tag.icon = tagIcon;
				tag.title = context.getString(R.string.blogs_i_am_following);
				tag.type = 5;
			} else if (s.type == 2 && "global.must".equals(label)) {
				tag.icon = tagIcon;
				tag.title = context.getString(R.string.must_read);
				tag.type = 2;
			} else {
					tag.title = label;
					tag.icon = tagIcon;
					tag.type = 2;
			}

			tag.sortId = s.sortId;

			// Children keep feed-table order unless title sort is on or the tag has its own
			// ordering.
			if (stacked.containsKey(s.externalId)) {
				tag.children = ((ArrayList) stacked.get(s.externalId));

				if (useTitleSort) {
					sortChildrenByTitle(tag);
				} else if (s.ordering != null) {
					sortChildren(s.ordering, tag);
				}
			} else if ((s.type == 1) && "blogger-following".equals(label)) {
				continue;
			}

			list.add(tag);
		}

		list.addAll(strayFeeds);

		// Title sort, or the absence of a root ordering, sorts by title; otherwise the stored root
		// ordering is applied.
		if ((useTitleSort) ||(AppSettings.getRootSubscriptionOrdering() == null)) {
			sortSubscriptions(list);
		} else {
			sortByOrdering(AppSettings.getRootSubscriptionOrdering(), list);
		}

		subscriptionCache = list;
		saveSubscriptionsFile();

		return list;
	}

	/**
	 * Writes nothing for a null or empty tree. Otherwise writes a JSON array of nodes through
	 * TreeNode.writeJson into a private app file (mode 0). I/O errors are only printed.
	 */
	protected static void saveSubscriptionsFile() {
		if ((subscriptionCache == null) || (subscriptionCache.size() <= 0)) {
			return;
		}

		OutputStream output = null;
		try {
			output = Application.getInstance().openFileOutput(
					"subscriptions.json", 0);
			JsonGenerator jg = new JsonFactory().createJsonGenerator(output);

			jg.writeStartArray();

			for (TreeNode node : (ArrayList<TreeNode>) subscriptionCache) {
				node.writeJson(jg);
			}

			jg.writeEndArray();
			jg.flush();
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * A missing file or an I/O error leaves subscriptionCache unchanged, so buildSubscriptionList
	 * falls back to a rebuild. Nodes are read until readJson returns null. An empty array leaves
	 * an empty, non-null list, and then no rebuild happens.
	 */
	protected static void loadSubscriptionsFile() {
		InputStream in = null;

		try {
			in = Application.getInstance().openFileInput("subscriptions.json");

			JsonParser jp = new JsonFactory().createJsonParser(in);

			if (jp.nextToken() == JsonToken.START_ARRAY) {
				subscriptionCache = new ArrayList();
				TreeNode node;

				while ((node = TreeNode.readJson(jp)) != null) {
					subscriptionCache.add(node);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Type 1 nodes without a sort id go first. Nodes with a sort id are placed in the order their
	 * ids appear in the ordering string. Nodes with a sort id not in the string follow, in HashMap
	 * order. Remaining nodes without a sort id come last.
	 */
	private static void sortByOrdering(String ordering, ArrayList src) {
		if (ordering == null) {
			return;
		}

		HashMap ordered = new HashMap();
		ArrayList folders = new ArrayList();
		ArrayList feeds = new ArrayList();

		for (TreeNode t : (ArrayList<TreeNode>) src) {
			if (t.sortId != null) {
				ordered.put(t.sortId, t);
			} else if (t.type == 1) {
				folders.add(t);
			} else {
				feeds.add(t);
			}
		}

		src.clear();
		src.addAll(folders);

		// The ordering is a concatenation of 8-character sort ids
		for (int i = 0; i < ordering.length(); i += 8) {
			// Example: "0000000A0000000B" yields the chunks "0000000A" and "0000000B"; a shorter
			// trailing chunk is used as it is.
			String id = ordering.substring(i, Math.min(i + 8, ordering.length()));

			if (ordered.containsKey(id)) {
				src.add(ordered.get(id));
				ordered.remove(id);
			}
		}

		src.addAll(ordered.values());
		src.addAll(feeds);
	}

	/**
	 * Type 1 nodes stay first in their current order. All other nodes are sorted by title, and
	 * Collections.sort keeps equal titles in their current order.
	 */
	private static void sortSubscriptions(ArrayList src) {
		ArrayList folders = new ArrayList();
		ArrayList feeds = new ArrayList();

		for (TreeNode t : (ArrayList<TreeNode>) src) {
			if (t.type == 1) {
				folders.add(t);
			} else {
				feeds.add(t);
			}
		}

		src.clear();
		src.addAll(folders);

		Collections.sort(feeds, titleComparator);
		src.addAll(feeds);
	}

	/**
	 * Same chunked ordering as sortByOrdering, applied to one tag's children: children named by
	 * the ordering first, then other children with a sort id, then those without.
	 */
	private static void sortChildren(String ordering, TreeNode parent) {
		HashMap ordered = new HashMap();
		ArrayList feeds = new ArrayList();

		for (TreeNode t : (ArrayList<TreeNode>) parent.children) {
			if (t.sortId != null) {
				ordered.put(t.sortId, t);
			} else {
				feeds.add(t);
			}
		}

		parent.children.clear();

		for (int i = 0; i < ordering.length(); i += 8) {
			String id = ordering.substring(i, Math.min(i + 8, ordering.length()));

			if (ordered.containsKey(id)) {
				parent.children.add(ordered.get(id));
				ordered.remove(id);
			}
		}

		parent.children.addAll(ordered.values());
		parent.children.addAll(feeds);
	}

	private static void sortChildrenByTitle(TreeNode parent) {
		if (parent.children != null) {
			Collections.sort(parent.children, titleComparator);
		}
	}

	/**
	 * Builds a type 3 node, the type buildSubscriptionList treats as a feed. The feed's position
	 * becomes the initial unread count. When icons are enabled and a favicon URL is available for
	 * the feed's label, it is used; otherwise the theme's feed icon is used.
	 */
	private static TreeNode toSubscription(TagList f, boolean useFaviconIfAvailable, String defaultIcon) {
		TreeNode node = new TreeNode();

		node.id = f.id;
		node.title = f.name;
		node.unreadCount = f.position;
		node.icon = null;

		if (useFaviconIfAvailable) {
			node.icon = com.google.reader.ReaderClient.getFaviconUrl(f.label);
		}

		if (node.icon == null) {
			node.icon = defaultIcon;
		}

		node.type = 3;
		node.sortId = f.sortId;

		return node;
	}

	/**
	 * Secondary strength makes the comparison ignore case but not accents. A new Collator is
	 * created for each call in the current default locale.
	 */
	static int compareTitles(String a, String b) {
		Collator collator = Collator.getInstance(Locale.getDefault());
		collator.setStrength(Collator.SECONDARY);
		return collator.compare(a, b);
	}

	private static final class TitleComparator implements Comparator {

		public int compare(Object a, Object b) {
			return ReaderStore.compareTitles(((TreeNode) a).title,
					((TreeNode) b).title);
		}
	}

	/**
	 * One shared instance, used both for the root list and for child lists.
	 */
	private static Comparator titleComparator = new TitleComparator();
}
