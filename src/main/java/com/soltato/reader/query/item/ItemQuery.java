/*
 * Fixes ascending to false, so the sort is PUB_DATE DESC, ID DESC and mode 2 pages move toward
 * older items.
 */
package com.soltato.reader.query.item;

import com.soltato.reader.content.ItemSelection;
import com.soltato.reader.model.Article;

/**
 * Items newest first.
 */
public class ItemQuery extends ItemSelection {

	public ItemQuery(int feedId, int tagId, boolean unreadOnly, Article anchor, byte mode, int limit) {
		super(feedId, tagId, unreadOnly, anchor, mode, limit, false);
	}
}
