/*
 * Turns one cursor row into an Article by looking each column up by name and falling back to null
 * or 0 when the projection lacks it, so a narrow projection such as ItemStateQuery's still yields
 * an Article, only with its text fields empty. Subclasses supply just getProjection; fromCursor
 * and the static readers are shared, and FeedQuery reuses the readers for feed rows.
 */
package com.soltato.reader.content;

import android.database.Cursor;

import com.soltato.reader.model.Article;
import com.soltato.reader.model.TagList;

/**
 * The columns read for an item and how a row becomes an Article. Columns are found by name, so
 * each subclass only chooses its projection. The same projections run on the items table and on
 * the itemsByTags view.
 */
public abstract class ItemQuery {

	public abstract String[] getProjection();

	public Article fromCursor(Cursor cursor) {
		Article item = new Article();
		item.id = getInt(cursor, "ID");
		item.title = getString(cursor, "TITLE");
		item.description = getString(cursor, "DESCRIPTION");
		item.content = getString(cursor, "CONTENT");
		item.publishedAt = getLong(cursor, "PUB_DATE");
		item.link = getString(cursor, "LINK");
		item.imageUrl = getString(cursor, "IMAGE_URL");
		item.readState = getInt(cursor, "READ");
		// Any non-zero value counts as true; a missing column counts as false.
		item.saved = getInt(cursor, "SHARED") != 0;
		item.flagged = getInt(cursor, "STARRED") != 0;
		item.pinned = getInt(cursor, "LIKED") != 0;
		item.externalId = getString(cursor, "ORIGINAL_ID");
		item.sourceTitle = getString(cursor, "SOURCE");
		item.author = getString(cursor, "AUTHOR");
		item.fetchedAt = getLong(cursor, "UPDATE_TIME");
		// The tag list carries only the feed id; without a FEED_ID column it gets id 0.
		item.tagList = new TagList(getInt(cursor, "FEED_ID"));
		return item;
	}

	/**
	 * The column's value, or null when the projection lacks the column; getInt and getLong give 0.
	 */
	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	public static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	public static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getLong(index);
	}
}
