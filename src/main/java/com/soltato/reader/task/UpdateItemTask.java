/*
 * Mobilizes one article with the String given as the task's first argument and, if that succeeds
 * while the network is available, stores the new content; the article is returned either way.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;

public class UpdateItemTask extends AbstractCallbackTask {

	private Article item;

	@Override
	protected Object runInBackground(Object... params) {
		return updateItem((String) params[0]);
	}

	public UpdateItemTask(Article item, TaskCallback callback) {
		super(callback);
		this.item = item;
	}

	protected Article updateItem(String... params) {
		if (ConnectivityReceiver.isNetworkAvailable(false) && item.mobilize(params[0])) {
			ReaderStore.updateItemContent(item);
		}
		return item;
	}

}
