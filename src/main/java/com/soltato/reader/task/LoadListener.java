/*
 * Receives each list of articles a PagedLoadTask publishes, with the task itself.
 */
package com.soltato.reader.task;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

public interface LoadListener {
	public void onItemsLoaded(PagedLoadTask loader, ArrayList<Article> values);
}
