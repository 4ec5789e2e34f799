/*
 * runInBackground forwards to deleteTag, which deletes the category's label by externalId on the
 * server, removes it locally by its id and refreshes. It returns null, and an exception stops the
 * remaining steps.
 */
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
public class DeleteTagTask extends AbstractCallbackTask {

	private Category tag;

	@Override
	protected Object runInBackground(Object... args) throws ServiceException {
		return deleteTag((Void[])args);
	}

	public DeleteTagTask(Category tag, TaskCallback callback) {
		super(callback);
		this.tag = tag;
	}

	protected Void deleteTag(Void... params) throws ServiceException {
		// Offline throws before any remote or local change.
		ConnectivityReceiver.checkConnectionOrThrow();

		// If this throws, the local subscription is kept.
		SessionManager.getSyncClient().deleteLabel(tag.externalId);
		// Keyed on the local id rather than the externalId sent to the server.
		ReaderStore.deleteSubscription(tag.id);

		// Skipped when either deletion throws.
		SyncManager.getInstance().refreshAll();

		return null;
	}

}
