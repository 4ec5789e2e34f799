/*
 * Reads a page of stored articles for a feed, tag and unread filter on a background thread and
 * publishes it as progress, so the weakly held LoadListener gets it on the main thread through
 * deliver. The anchor article, mode and sort order pick the query class and its range, and
 * projection picks what is read. Subclasses override loadItems, deliver or onFinished; onFinished
 * runs after the load and does nothing here.
 */
package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.ReaderConstants;
import com.soltato.reader.content.ItemSelection;
import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.query.item.ItemQueryOldestFirst;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PagedLoadTask extends AsyncTask<Object, Object, Object> {

	protected WeakReference<LoadListener> callback;
	protected Article anchor;
	/**
	 * These initializers are always replaced by the constructor's arguments.
	 */
	protected byte mode = (byte)2;
	protected int sortOrder = ReaderConstants.SORT_BY_NEWEST;
	protected int pageSize = 16; // Default page size
	/**
	 * Change it with setProjection before the task runs.
	 */
	private com.soltato.reader.content.ItemQuery projection = ReaderStore.itemDetailQuery;
	protected int tagId;
	protected int feedId;
	protected boolean unreadOnly;

	
	@Override
	protected Object doInBackground(Object... args) {
		return loadItems((Void[])args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onFinished((Void)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		deliver((ArrayList[])values);
	}


	public PagedLoadTask(int tagId, int feedId, boolean unreadOnly, byte mode, Article anchor, int sortOrder, int pageSize,
			LoadListener callback) {
		super();
		this.callback = new WeakReference<LoadListener>(callback);
		this.anchor = anchor;
		this.mode = mode;
		this.sortOrder = sortOrder;
		this.pageSize = pageSize;
		this.tagId = tagId;
		this.feedId = feedId;
		this.unreadOnly = unreadOnly;
	}

	public void setProjection(com.soltato.reader.content.ItemQuery projection) {
		this.projection = projection;
	}

	protected Void loadItems(Void... params) {
		
		// Mode 3 gives every item from the mode 1 query with no limit, then the anchor itself,
		// then at most pageSize items from the mode 2 query; with 40 items from the first query
		// and pageSize 16, the list holds up to 57 items.
		if (mode == (byte) 3) {
			ArrayList items = new ArrayList();
			ArrayList before = ReaderStore.loadItems(
					buildRequest(sortOrder, (byte) 1, Integer.MAX_VALUE),
					projection, ReaderStore.allFeedsQuery
					);
			items.addAll(before);
			items.add(anchor);
			ArrayList after = ReaderStore.loadItems(
					buildRequest(sortOrder, (byte) 2, pageSize),
					projection, ReaderStore.allFeedsQuery
					);
			items.addAll(after);
			publishProgress(new ArrayList[]{items});
		} else {
			ArrayList result = ReaderStore
					.loadItems(buildRequest(sortOrder, mode, pageSize),
							projection, ReaderStore.allFeedsQuery);
			publishProgress(new ArrayList[]{result});
		}
		return null;
	}
	
	protected void onFinished(Void result) {
		
	}

	protected void deliver(ArrayList... values) {
		LoadListener loadListener = callback.get();
		if (loadListener != null) {
			// Only the first list is passed on; each publishProgress call here sends one.
			loadListener.onItemsLoaded(this, values[0]);
		}
	}

	private ItemSelection buildRequest(int sortBy, byte mode, int count) {
		// SORT_BY_NEWEST orders newest first; any other value uses the oldest-first query.
		return sortBy == ReaderConstants.SORT_BY_NEWEST ?
				new ItemQuery(feedId, tagId, unreadOnly, anchor, mode, count)
			:
				new ItemQueryOldestFirst(feedId, tagId, unreadOnly, anchor, mode, count);
	}

}
