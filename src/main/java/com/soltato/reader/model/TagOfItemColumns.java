/*
 * Gives the content URI of the tagOfItems table, with the standard BaseColumns column names.
 */
package com.soltato.reader.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TagOfItemColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.soltato.reader.contents/tagOfItems");
}
