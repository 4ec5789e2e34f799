package com.soltato.reader;

import com.soltato.reader.task.FolderLoadTask;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

/**
 * Keeps the cursor and cached items of mode 2 loads, then passes the result on.
 */
class OnlineCallback implements LoadListener {
	final OnlineSyncStrategy onlineStrategy;
	
	OnlineCallback(OnlineSyncStrategy strategy) {
		onlineStrategy = strategy;
	}	

	@Override
	public void onItemsLoaded(PagedLoadTask task, ArrayList items) {
		// The cast holds because OnlineSyncStrategy always creates a FolderLoadTask.
		FolderLoadTask folderTask = (FolderLoadTask) task;
		// Only mode 2 loads replace the saved cursor and cached items. Other modes leave them as
		// they were.
		if (folderTask.getMode() == 2) {
			onlineStrategy.continuation = folderTask.getCursor();
			onlineStrategy.feedItems = folderTask.getCachedItems();
		}

		// Results go to the listener from the latest createLoadTask, even for a task started
		// earlier.
		onlineStrategy.listener.onItemsLoaded(task, items);
	}
}
