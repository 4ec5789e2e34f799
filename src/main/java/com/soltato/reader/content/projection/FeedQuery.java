/*
 * Reads feed rows with ItemQuery's by-name readers, so a subclass with a shorter projection, such
 * as FeedListQuery, gets null for each missing column instead of an error.
 */
package com.soltato.reader.content.projection;

import android.database.Cursor;

import com.soltato.reader.model.TagList;

import static com.soltato.reader.content.ItemQuery.getInt;
import static com.soltato.reader.content.ItemQuery.getString;

/**
 * The columns read for a feed and how a row becomes a TagList.
 */
public class FeedQuery {

	private static final String[] COLUMNS = { "ID", "TITLE", "ORIGINAL_ID", "HTML_URL", "TAGS",
			"SORT_VALUE" };

	public String[] getProjection() {
		return COLUMNS;
	}

	public TagList fromCursor(Cursor cursor) {
		TagList feed = new TagList(getInt(cursor, "ID"));
		feed.name = getString(cursor, "TITLE");
		feed.externalId = getString(cursor, "ORIGINAL_ID");
		feed.label = getString(cursor, "HTML_URL");
		// TAGS is passed as one string to the TagList's parseItems.
		feed.parseItems(getString(cursor, "TAGS"));
		feed.sortId = getString(cursor, "SORT_VALUE");
		return feed;
	}
}
