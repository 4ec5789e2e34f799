/*
 * Counts stored items for a feed, tag and unread filter off the main thread and hands the number,
 * on the main thread, to a weakly held listener.
 */
package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.image.ReaderStore;

import java.lang.ref.WeakReference;

public class CountTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Weak, so the task does not keep the listener alive.
	 */
	protected WeakReference<CountListener> callback;
	protected int tagId;
	protected int feedId;
	protected boolean unreadOnly;

	@Override
	protected Object doInBackground(Object... args) {
		// The arguments must be a Void array; countItems ignores them.
		return countItems((Void[])args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer)result);
	}

	public CountTask(int tagId, int feedId, boolean unreadOnly,
			CountListener callback) {
		super();
		this.callback = new WeakReference<CountListener>(callback);
		this.tagId = tagId;
		this.feedId = feedId;
		this.unreadOnly = unreadOnly;
	}

	/**
	 * The query has a null anchor, so it depends only on feed, tag and the unread filter.
	 */
	protected Integer countItems(Void... params) {
		return ReaderStore.countItems(
				new ItemQuery(feedId, tagId, unreadOnly, null, (byte)2, 1));
	}

	protected void deliverResult(Integer result) {
		CountListener countListener = callback.get();
		// A collected listener just gets no count.
		if (countListener != null) {
			countListener.onCountReady(this, result);
		}
	}

}
