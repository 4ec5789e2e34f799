/*
 * Fixes ascending to true: the sort is PUB_DATE ASC, ID ASC, mode 2 pages move toward newer items
 * and mode 1 toward older ones.
 */
package com.soltato.reader.query.item;

import com.soltato.reader.content.ItemSelection;
import com.soltato.reader.model.Article;

/**
 * Items oldest first, the order of every sort setting other than newest first.
 */
public class ItemQueryOldestFirst extends ItemSelection {

	public ItemQueryOldestFirst(int feedId, int tagId, boolean unreadOnly, Article anchor, byte mode, int limit) {
		super(feedId, tagId, unreadOnly, anchor, mode, limit, true);
	}
}
