/*
 * Builds content URIs for the images provider: the whole table, one image by id, and one image of
 * an item by item id and index, such as images/12/0.
 */
package com.soltato.reader.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ImageColumns implements BaseColumns {
    
    public static final Uri CONTENT_URI = Uri
    .parse("content://com.soltato.reader.images/images");
    
    public static final Uri imageUri(int id) {
        return Uri.parse("content://com.soltato.reader.images/images/" + id);
    }
    
    public static final Uri itemImageUri(int itemId, int index) {
    	return Uri.parse("content://com.soltato.reader.images/images/" + itemId + "/" + index);
    }

}
