/*
 * Supplies ItemQuery.fromCursor with the full item projection; COLUMNS is package-visible so
 * TagQuery can copy it and append TAG_ID.
 */
package com.soltato.reader.content.projection;

import com.soltato.reader.content.ItemQuery;

/**
 * Every stored column of an item.
 */
public class ItemListQuery extends ItemQuery {

	static final String[] COLUMNS = { "ID", "TITLE", "DESCRIPTION", "CONTENT", "PUB_DATE", "LINK",
			"IMAGE_URL", "READ", "SHARED", "STARRED", "LIKED", "KEPT", "ORIGINAL_ID", "SOURCE",
			"AUTHOR", "FEED_ID", "UPDATE_TIME" };

	@Override
	public String[] getProjection() {
		return COLUMNS;
	}
}
