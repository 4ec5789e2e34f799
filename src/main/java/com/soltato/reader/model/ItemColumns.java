/*
 * Builds content URIs under the items path of the contents provider for all items, a tag's items,
 * unread items and single items. Only tagItemsUri, itemUri and itemUriWithIds take arguments,
 * which they append as path segments.
 */
package com.soltato.reader.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ItemColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.soltato.reader.contents/items");
	
	public static final Uri tagItemsUri(int tagId) {
		return Uri.parse("content://com.soltato.reader.contents/items/tag/" + tagId);
	}
	
	public static final Uri unreadItemsUri() {
		return Uri.parse("content://com.soltato.reader.contents/items/unread");
	}
        
    public static final Uri allUnreadItemsUri() {
		return Uri.parse("content://com.soltato.reader.contents/items/unread/all");
	}
        
    public static final Uri unreadTagItemsUri() {
        return Uri.parse("content://com.soltato.reader.contents/items/tag/unread");
    }	
	
	public static final Uri itemUri(int id) {
		return Uri.parse("content://com.soltato.reader.contents/items/" + id);
	}
	
	/**
	 * Appends both ids as two path segments, so ids 3 and 9 give items/3/9.
	 */
	public static final Uri itemUriWithIds(int id1, int id2) {
		return Uri.parse("content://com.soltato.reader.contents/items/" + id1 + "/" + id2);
	}
}
