/*
 * Maps content URIs onto the SQLite database of ContentsDatabaseHelper: uriMatcher turns a URI
 * into a code, query picks the table, LIMIT, grouping and projection map from it, and insert,
 * update, delete and getType go through table(), which accepts only the plain collection URIs.
 * Every query cursor watches its own URI and every write notifies the URI it was given, so open
 * cursors on that URI hear of changes. The count paths rely on countProjection, so their callers
 * ask for UNREAD with FEED_ID or TAG_ID.
 */
package com.soltato.reader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * Feeds, items, tags, their links and the queued sync jobs, stored in "content.db". A numeric
 * last path segment is a LIMIT: items/5 gives 5 rows, items/10/20 skips 20 rows and gives 10.
 * The unread paths give counts: items/unread in total, items/unread/all per feed and
 * items/tag/unread per tag.
 */
public class ContentsProvider extends ContentProvider {

	private static final String AUTHORITY = "com.soltato.reader.contents";

	private static final int FEEDS = 1;
	private static final int ITEMS = 2;
	private static final int ITEMS_LIMIT = 3;
	private static final int ITEMS_RANGE = 4;
	private static final int TAG_ITEMS = 5;
	private static final int UNREAD = 6;
	private static final int UNREAD_BY_FEED = 7;
	private static final int UNREAD_BY_TAG = 8;
	private static final int TAGS = 9;
	private static final int TAG_OF_ITEMS = 10;
	private static final int JOBS = 11;
	private static final int JOBS_LIMIT = 12;
	private static final int IMAGES = 13;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Only these three column names are mapped for the count URIs.
	 */
	private static final HashMap<String, String> countProjection = new HashMap<String, String>();
	static {
		uriMatcher.addURI(AUTHORITY, "feeds", FEEDS);
		uriMatcher.addURI(AUTHORITY, "items", ITEMS);
		// # matches digits only, so items/unread and items/tag/... never land on the limit or
		// range codes.
		uriMatcher.addURI(AUTHORITY, "items/#", ITEMS_LIMIT);
		uriMatcher.addURI(AUTHORITY, "items/#/#", ITEMS_RANGE);
		uriMatcher.addURI(AUTHORITY, "items/tag/#", TAG_ITEMS);
		uriMatcher.addURI(AUTHORITY, "items/unread", UNREAD);
		uriMatcher.addURI(AUTHORITY, "items/unread/all", UNREAD_BY_FEED);
		uriMatcher.addURI(AUTHORITY, "items/tag/unread", UNREAD_BY_TAG);
		uriMatcher.addURI(AUTHORITY, "tags", TAGS);
		uriMatcher.addURI(AUTHORITY, "tagOfItems", TAG_OF_ITEMS);
		uriMatcher.addURI(AUTHORITY, "jobs", JOBS);
		uriMatcher.addURI(AUTHORITY, "jobs/#", JOBS_LIMIT);
		uriMatcher.addURI(AUTHORITY, "images", IMAGES);

		// An item linked to a tag twice still counts once.
		countProjection.put("UNREAD", "COUNT(DISTINCT ID) AS UNREAD");
		countProjection.put("FEED_ID", "FEED_ID");
		countProjection.put("TAG_ID", "TAG_ID");
	}

	private ContentsDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new ContentsDatabaseHelper(this, getContext());
		return true;
	}

	/**
	 * The table a writable URI stands for.
	 */
	private static String table(Uri uri) {
		// Only the plain collection URIs map to a table; limit, range, tag and unread URIs throw
		// here, so they can be read but not written.
		switch (uriMatcher.match(uri)) {
			case FEEDS:
				return "feeds";
			case ITEMS:
				return "items";
			case TAGS:
				return "tags";
			case TAG_OF_ITEMS:
				return "tagOfItems";
			case JOBS:
				return "jobs";
			case IMAGES:
				return "images";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// The type follows the table: the items URI gives
		// vnd.android.cursor.dir/vnd.soltato.reader.items.
		return "vnd.android.cursor.dir/vnd.soltato.reader." + table(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String limit = null;
		String groupBy = null;

		switch (uriMatcher.match(uri)) {
			case ITEMS_LIMIT:
				limit = uri.getLastPathSegment();
				// fall through
			case ITEMS:
				qb.setTables("items");
				break;
			case ITEMS_RANGE:
				qb.setTables("items");
				// For items/10/20 the segments are items, 10, 20, so limit becomes "20, 10",
				// SQLite's offset-then-count form.
				limit = uri.getLastPathSegment() + ", " + uri.getPathSegments().get(1);
				break;
			case TAG_ITEMS:
				qb.setTables("itemsByTags");
				// Duplicate links give identical rows.
				qb.setDistinct(true);
				limit = uri.getLastPathSegment();
				break;
			case UNREAD:
				qb.setTables("items");
				// Nothing here adds READ=0; the caller's selection decides which rows are counted.
				qb.setProjectionMap(countProjection);
				break;
			case UNREAD_BY_FEED:
				qb.setTables("items");
				qb.setProjectionMap(countProjection);
				// One row per feed; without a groupBy, UNREAD above returns a single total row.
				groupBy = "FEED_ID";
				break;
			case UNREAD_BY_TAG:
				qb.setTables("itemsByTags");
				qb.setProjectionMap(countProjection);
				// Counted on the view, so an item is counted under each tag it has.
				groupBy = "TAG_ID";
				break;
			case JOBS_LIMIT:
				limit = uri.getLastPathSegment();
				qb.setTables("jobs");
				break;
			default:
				// Feeds, tags, tagOfItems, jobs and images read their table directly; an unknown
				// URI throws from table().
				qb.setTables(table(uri));
		}

		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
				groupBy, null, sortOrder, limit);
		// The cursor watches the queried URI, which the writes below notify.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns null when the row cannot be inserted, for example an item whose ORIGINAL_ID is
	 * already stored.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		long rowId = dbHelper.getWritableDatabase().insert(table(uri), null, values);
		if (rowId == -1) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		// Observers are told about the collection URI, not the new row's URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		// Notifies even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
