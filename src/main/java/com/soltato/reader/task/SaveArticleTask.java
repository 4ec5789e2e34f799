package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.TagList;

import java.io.UnsupportedEncodingException;

/**
 * Applies the remote change for a tag list, deletes the local feed, then refreshes.
 */
public class SaveArticleTask extends AbstractCallbackTask {

	private TagList article;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			UnsupportedEncodingException {
		return saveArticle((Void[])args);
	}

	public SaveArticleTask(TagList article, TaskCallback callback) {
		super(callback);
		this.article = article;
	}

	protected Void saveArticle(Void... params) throws ServiceException,
			UnsupportedEncodingException {
		// Offline throws here, before anything changes remotely or locally.
		ConnectivityReceiver.checkConnectionOrThrow();

		// The remote call comes first, so if it throws the local feed is kept.
		SessionManager.getSyncClient().unsubscribe(article.externalId);
		ReaderStore.deleteFeed(article);
		SyncManager.getInstance().refreshAll();

		return null;
	}

}
