/*
 * Saves a subscription ordering to the server and then locally, choosing the target by whether a
 * tag was given. The root ordering goes to the client's reading list and to app settings. A tag
 * ordering goes to the tag's external id, its ordering field and the local store. A full refresh
 * then runs in either case, and a ServiceException or IOException from any step stops the later
 * ones.
 */
package com.soltato.reader.task;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Category;
import com.fenrira.ReaderService;

import java.io.IOException;

/**
 * Saves a subscription ordering: the root one, or a tag's.
 */
public class SaveOrderingTask extends AbstractCallbackTask {

	private Category tag;
	/**
	 * Stored as given in both places; its format is not read or checked here.
	 */
	private String ordering;
	// ============================================================================================

	/**
	 * Constructor
	 * 
	 * @param tag Null => save the root ordering
	 */
	public SaveOrderingTask(Category tag, String ordering, TaskCallback callback) {
		super(callback);
		this.tag = tag;
		this.ordering = ordering;
	}

	// ============================================================================================

	@Override
	protected Object runInBackground(Object[] params) throws ServiceException, IOException {
		return saveOrdering((Void[])params);
	}

	/**
	 * A null tag saves the ordering on the reading list. Otherwise the ordering is saved on the
	 * tag and set as its ordering locally. Both branches end with a full refresh.
	 */
	protected Void saveOrdering(Void... unused) throws ServiceException, IOException {
		// Checked before any server call.
		ConnectivityReceiver.checkConnectionOrThrow();
		
		// get reader client
		ReaderService client = SessionManager.getSyncClient();
		
		boolean rootOrdering = tag == null;
		
		if (rootOrdering) {
			// save root ordering to server
			client.setSubscriptionOrdering(client.getReadingListId(), ordering);			

			// save root ordering to preferences
			AppSettings.setRootSubscriptionOrdering(ordering);
		}
		else {
			// save tag ordering to server
			client.setSubscriptionOrdering(tag.externalId, ordering);
			
			// update tag ordering in local store
			tag.ordering = ordering;
			// Keeps the local copy in step with the server ordering just saved.
			ReaderStore.saveSubscription(tag);
		}
		
		// update subscription info
		SyncManager sync = SyncManager.getInstance();
		// Runs after the server change, so the refresh includes it.
		sync.refreshAll();

		return null;
	}
}
