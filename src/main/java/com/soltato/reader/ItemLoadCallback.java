/*
 * Passes a loaded article to the content fragment for redisplay; other events use the inherited
 * handling.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.task.NoOpTaskCallback;

class ItemLoadCallback extends NoOpTaskCallback {
	final ContentFragment fragment;
	ItemLoadCallback(ContentFragment fragment) {
		this.fragment=fragment;
	}
	@Override
	public void onResult(Object o) {
		Article result = (Article) o;
		fragment.refreshDisplayed(result);
	}
}
