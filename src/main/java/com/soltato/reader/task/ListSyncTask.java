/*
 * Marks a copy of the given articles as read through the application's connection mode, in the
 * background via AbstractCallbackTask, and returns the number it gives back. Id sets collected
 * along the way are published as progress and so reach the callback's onProgress.
 */
package com.soltato.reader.task;

import com.soltato.reader.Application;
import com.soltato.reader.SetReceiver;

import java.util.ArrayList;
import java.util.HashSet;

public class ListSyncTask extends AbstractCallbackTask implements SetReceiver {

	private boolean forceSync = true;
	private ArrayList items;
	private int tagId;
	private int feedId;
	private int sortOrder;

	@Override
	protected Object runInBackground(Object... args) {
		return syncItems((Void[])args);
	}

	public ListSyncTask(ArrayList items, boolean forceSync, int tagId,
			int feedId, int sortOrder, TaskCallback callback) {
		super(callback);
		this.items = new ArrayList(items);
		this.forceSync = forceSync;
		this.tagId = tagId;
		this.feedId = feedId;
		this.sortOrder = sortOrder;
	}

	protected Integer syncItems(Void... params) {
		// An empty list gives 0 without calling the connection mode.
		return items.size() == 0 ? 0 :
			Application.getInstance().getConnectionMode()
				.markAsRead(items, forceSync, tagId, feedId, sortOrder, this);
	}

	@Override
	public void onIdsCollected(HashSet freshArticles) {
		publishProgress(new HashSet[]{freshArticles});
	}

}
