package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.Category;

/**
 * Applies the remote change for a category, deletes it locally, then refreshes.
 */
public class RemoveItemTask extends AbstractCallbackTask {

	private Category item;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException {
		return removeItem((Void[])args);
	}

	public RemoveItemTask(Category item, TaskCallback callback) {
		super(callback);
		this.item = item;
	}

	protected Void removeItem(Void... params) throws ServiceException {
		// Offline throws before any remote or local change.
		ConnectivityReceiver.checkConnectionOrThrow();

		// If this throws, the local subscription is kept.
		SessionManager.getSyncClient().deleteLabel(item.externalId);
		ReaderStore.deleteSubscription(item.id);

		SyncManager.getInstance().refreshAll();

		return null;
	}

}
