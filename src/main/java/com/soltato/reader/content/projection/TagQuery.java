/*
 * Builds its projection once at class load by copying ItemListQuery.COLUMNS and appending TAG_ID,
 * the column ItemSelection filters on in the itemsByTags view.
 */
package com.soltato.reader.content.projection;

import com.soltato.reader.content.ItemQuery;

/**
 * All item columns plus the tag of the row; only for the items-by-tag URI.
 */
public class TagQuery extends ItemQuery {

	private static final String[] COLUMNS;
	static {
		COLUMNS = new String[ItemListQuery.COLUMNS.length + 1];
		System.arraycopy(ItemListQuery.COLUMNS, 0, COLUMNS, 0, ItemListQuery.COLUMNS.length);
		// TAG_ID goes in the last slot, index 17, after ItemListQuery's 17 names.
		COLUMNS[ItemListQuery.COLUMNS.length] = "TAG_ID";
	}

	@Override
	public String[] getProjection() {
		return COLUMNS;
	}
}
