/*
 * Provides the content URI of the jobs table and, through jobUri, the URI of one job by its id.
 */
package com.soltato.reader.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class JobColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.soltato.reader.contents/jobs");
	
	public static final Uri jobUri(int id) {
		return Uri.parse("content://com.soltato.reader.contents/jobs/" + id);
	}

}
