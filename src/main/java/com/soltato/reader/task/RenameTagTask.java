/*
 * Renames a category in a fixed order: a connectivity check, then the server rename by the
 * category's external id, then the local store update with the id the server returned and the new
 * title, then a feed sync and a full refresh. ServiceException and IOException are not caught
 * here, so a failure skips every later step and leaves through runInBackground.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.Category;

import java.io.IOException;

/**
 * Renames a category remotely, then stores the new title and the returned tag id locally.
 */
public class RenameTagTask extends AbstractCallbackTask {

	private Category tag;
	private String title;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			IOException {
		return renameTag((Void[])args);
	}

	public RenameTagTask(Category tag, String title, TaskCallback callback) {
		super(callback);
		this.tag = tag;
		this.title = title;
	}

	protected Void renameTag(Void... params) throws ServiceException,
			IOException {
		// Offline throws here, before any rename.
		ConnectivityReceiver.checkConnectionOrThrow();
		String tagId = SessionManager.getSyncClient().renameLabel(
				tag.externalId, title);
		ReaderStore.renameSubscription(tag, title, tagId);
		// Its result is ignored, and a full refresh always follows.
		SyncManager.getInstance().syncFeeds();
		SyncManager.getInstance().refreshAll();
		return null;
	}

}
