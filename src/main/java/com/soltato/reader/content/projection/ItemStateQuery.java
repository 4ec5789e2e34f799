/*
 * Through this projection fromCursor leaves the title, description, content, link, image URL,
 * source and author null.
 */
package com.soltato.reader.content.projection;

import com.soltato.reader.content.ItemQuery;

/**
 * Identity, position and state of an item, without its text.
 */
public class ItemStateQuery extends ItemQuery {

	private static final String[] COLUMNS = { "ID", "ORIGINAL_ID", "READ", "SHARED", "STARRED",
			"LIKED", "KEPT", "PUB_DATE", "UPDATE_TIME", "FEED_ID" };

	@Override
	public String[] getProjection() {
		return COLUMNS;
	}
}
