package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.TagList;

import java.io.IOException;

/**
 * Renames a tag remotely, then locally, then refreshes everything.
 */
public class ArticleTitleTask extends AbstractCallbackTask {

	private TagList article;
	private String title;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			IOException {
		return updateTitle((Void[])args);
	}

	public ArticleTitleTask(TagList article, String title, TaskCallback callback) {
		super(callback);
		this.article = article;
		this.title = title;
	}

	protected Void updateTitle(Void... params) throws ServiceException,
			IOException {
		// Offline throws before either rename, so remote and local names stay the same.
		ConnectivityReceiver.checkConnectionOrThrow();
		// If the remote rename throws, the local name is kept.
		SessionManager.getSyncClient().renameFeed(article.externalId, title);
		ReaderStore.renameFeed(article, title);
		SyncManager.getInstance().refreshAll();
		return null;
	}

}
