package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.Category;

import java.io.IOException;

/**
 * Renames a category remotely, then stores the new title and the returned token locally.
 */
public class ItemTitleTask extends AbstractCallbackTask {

	private Category item;
	private String title;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException,
			IOException {
		return renameItem((Void[])args);
	}

	public ItemTitleTask(Category item, String title, TaskCallback callback) {
		super(callback);
		this.item = item;
		this.title = title;
	}

	protected Void renameItem(Void... params) throws ServiceException,
			IOException {
		// Offline throws here, before any rename.
		ConnectivityReceiver.checkConnectionOrThrow();
		String token = SessionManager.getSyncClient().renameLabel(
				item.externalId, title);
		ReaderStore.renameSubscription(item, title, token);
		// Its result is ignored, and a full refresh always follows.
		SyncManager.getInstance().syncFeeds();
		SyncManager.getInstance().refreshAll();
		return null;
	}

}
