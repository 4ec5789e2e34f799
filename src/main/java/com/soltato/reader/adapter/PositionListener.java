/*
 * Callback given the article just before the adapter's loading row.
 */
package com.soltato.reader.adapter;

import com.soltato.reader.model.Article;

public interface PositionListener {
	void onItemFocused(Article item);
}
