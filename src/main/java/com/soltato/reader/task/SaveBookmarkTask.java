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
 * Add or edit bookmark.
 */
public class SaveBookmarkTask extends AbstractCallbackTask {

	private Category bookmark;
	private String location;
	// ============================================================================================

	/**
	 * Constructor
	 * 
	 * @param bookmark Null => create new bookmark
	 */
	public SaveBookmarkTask(Category bookmark, String location, TaskCallback callback) {
		super(callback);
		this.bookmark = bookmark;
		this.location = location;
	}

	// ============================================================================================

	@Override
	protected Object runInBackground(Object[] params) throws ServiceException, IOException {
		return saveBookmark((Void[])params);
	}

	/**
	 * A null bookmark creates a new one under the reading list. Otherwise the existing bookmark is
	 * retagged and its iconName is set to location. Both branches end with a full refresh.
	 */
	protected Void saveBookmark(Void... unused) throws ServiceException, IOException {
		// Checked before any server call.
		ConnectivityReceiver.checkConnectionOrThrow();
		
		// get reader client
		ReaderService client = SessionManager.getSyncClient();
		
		boolean create = bookmark == null;
		
		if (create) {
			// add bookmark to server
			client.setSubscriptionOrdering(client.getReadingListId(), location);			

			// save bookmark order to preferences
			AppSettings.setRootSubscriptionOrdering(location);
		}
		else {
			// modify label
			client.setSubscriptionOrdering(bookmark.externalId, location);
			
			// update bookmark info in local store
			bookmark.iconName = location;
			// Keeps the local copy in step with the server tag just added.
			ReaderStore.saveSubscription(bookmark);
		}
		
		// update subscription info
		SyncManager sync = SyncManager.getInstance();
		// Runs after the server change, so the refresh includes it.
		sync.refreshAll();

		return null;
	}
}
