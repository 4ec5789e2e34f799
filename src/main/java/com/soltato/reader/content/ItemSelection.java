/*
 * Builds the URI, WHERE clause, arguments and sort order of a content query from constructor
 * values alone. build runs once, caches selection and selectionArgs, and appends each argument in
 * the order its ? appears in the text. Paging is keyset paging on (PUB_DATE, ID): the anchor's
 * date and id mark where a page starts, and ties on date are broken by id.
 */
package com.soltato.reader.content;

import android.net.Uri;

import com.soltato.reader.model.Article;
import com.soltato.reader.model.ItemColumns;

import java.util.ArrayList;

/**
 * Which items a page shows: those of one feed (feedId other than -1), else of one tag (tagId
 * other than -1), else all; only unread ones when asked; and a page of at most limit items next to
 * an anchor item. Mode 2 takes the items after the anchor in display order (from the top when
 * there is no anchor), mode 1 the items before it, nearest first, still returned in display order.
 * Subclasses fix the display order.
 */
public abstract class ItemSelection {

	protected final int feedId;
	protected final int tagId;
	protected final boolean unreadOnly;
	protected final Article anchor;
	protected final byte mode;
	protected final int limit;
	private final boolean ascending;

	private String selection;
	private String[] selectionArgs;

	protected ItemSelection(int feedId, int tagId, boolean unreadOnly, Article anchor, byte mode,
			int limit, boolean ascending) {
		this.feedId = feedId;
		this.tagId = tagId;
		this.unreadOnly = unreadOnly;
		this.anchor = anchor;
		this.mode = mode;
		this.limit = limit;
		this.ascending = ascending;
	}

	private boolean byTag() {
		// A set feedId wins over tagId; only a tag on its own reads the itemsByTags view.
		return feedId == -1 && tagId != -1;
	}

	public Uri getUri() {
		// Mode 1 applies its limit inside the selection.
		int max = mode == 1 ? Integer.MAX_VALUE : limit;
		return byTag() ? ItemColumns.tagItemsUri(max) : ItemColumns.itemUri(max);
	}

	public String getSelection() {
		build();
		return selection;
	}

	public String[] getSelectionArgs() {
		build();
		return selectionArgs;
	}

	public String getSortOrder() {
		return order(ascending);
	}

	private static String order(boolean ascending) {
		String dir = ascending ? " ASC" : " DESC";
		return "PUB_DATE" + dir + ", ID" + dir;
	}

	private void build() {
		// The result is cached after the first build; a selection that came out null is rebuilt
		// each time to the same null.
		if (selection != null) {
			return;
		}
		ArrayList<String> args = new ArrayList<String>();
		// filter runs again inside the subquery below because each ? there needs its own argument,
		// in text order.
		String filter = filter(args);
		String page;
		if (mode == 1) {
			if (anchor == null) {
				// With no anchor nothing lies before it, so "0" matches no row and selectionArgs
				// stays null.
				selection = "0";
				return;
			}
			// The nearest items before the anchor are the first ones in the opposite order.
			page = "ID IN (SELECT ID FROM " + (byTag() ? "itemsByTags" : "items") + " WHERE "
					+ and(filter(args), keyset(!ascending, args))
					+ " ORDER BY " + order(!ascending) + " LIMIT ?)";
			// Newest first, feed 5, anchor at PUB_DATE 1000 and ID 7, limit 3: the args are 5, 5,
			// 1000, 1000, 7, 3, and the subquery takes the three items just newer than the anchor,
			// which the outer sort returns newest first.
			args.add(String.valueOf(limit));
		} else {
			page = anchor == null ? null : keyset(ascending, args);
		}
		selection = and(filter, page);
		// With no feed, tag, unread flag or anchor, both stay null and every row is selected.
		selectionArgs = args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	private String filter(ArrayList<String> args) {
		String filter = null;
		if (feedId != -1) {
			filter = "FEED_ID=?";
			args.add(String.valueOf(feedId));
		} else if (tagId != -1) {
			filter = "TAG_ID=?";
			args.add(String.valueOf(tagId));
		}
		return unreadOnly ? and(filter, "READ=0") : filter;
	}

	private static String and(String a, String b) {
		return a == null ? b : b == null ? a : a + " AND " + b;
	}

	/**
	 * Items that come after the anchor in the given order.
	 */
	private String keyset(boolean ascending, ArrayList<String> args) {
		String op = ascending ? ">" : "<";
		args.add(String.valueOf(anchor.publishedAt));
		args.add(String.valueOf(anchor.publishedAt));
		args.add(String.valueOf(anchor.id));
		// Ties on PUB_DATE fall back to ID, so items that share the anchor's date are neither
		// skipped nor repeated.
		return "(PUB_DATE" + op + "? OR (PUB_DATE=? AND ID" + op + "?))";
	}
}
