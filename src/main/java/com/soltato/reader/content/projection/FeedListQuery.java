/*
 * Drops ORIGINAL_ID from FeedQuery's projection, so feeds read through it keep a null externalId.
 */
package com.soltato.reader.content.projection;

/**
 * The feed columns the subscription tree is built from.
 */
public class FeedListQuery extends FeedQuery {

	private static final String[] COLUMNS = { "ID", "TITLE", "HTML_URL", "TAGS", "SORT_VALUE" };

	@Override
	public String[] getProjection() {
		return COLUMNS;
	}
}
