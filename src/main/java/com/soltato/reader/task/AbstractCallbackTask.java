/*
 * Runs a subclass's runInBackground off the main thread and reports to a weakly held TaskCallback
 * on the main thread: published progress goes to onProgress, then the error or the result goes to
 * onError or onResult. Any throwable from the background work is caught and kept, and throwables
 * from the callback are printed, not rethrown.
 */
package com.soltato.reader.task;

import android.os.AsyncTask;
import android.util.Log;

import com.soltato.reader.exception.ServiceException;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class AbstractCallbackTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Weak, so a pending task does not keep its callback alive; once it is collected, updates are
	 * dropped.
	 */
	private WeakReference<TaskCallback> callback;
	private Throwable error = null;

	public AbstractCallbackTask(TaskCallback callback) {
		this.callback = new WeakReference<TaskCallback>(callback);
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		Object returnValue = null;
		try {
			returnValue = runInBackground(args);
		} catch (Throwable e) {
			e.printStackTrace();
			error = e;
			returnValue = null;
		}
		return returnValue;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		TaskCallback callback = this.callback.get();
		if (callback != null) {
			try {
				callback.onProgress(values);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			Log.w("DEBUG", "Callback no longer available!");
		}
	}

	protected abstract Object runInBackground(Object... args)
			throws ServiceException, IOException;

	@Override
	protected void onPostExecute(Object result) {
		TaskCallback callback = this.callback.get();
		if (callback != null) {
			try {
				if (error != null) {
					callback.onError(error);
				} else {
					callback.onResult(result);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
