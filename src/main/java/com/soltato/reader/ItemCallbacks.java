/*
 * Links an article list to its host: selection, long click, and lookup by position.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

public interface ItemCallbacks {
	 void onItemSelected(Article item, int position);
	 void onItemLongClick(Article item,int position);
	 Article getItem(int position);
}
