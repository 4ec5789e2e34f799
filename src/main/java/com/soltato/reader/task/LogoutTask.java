/*
 * Calls SessionManager.logout off the main thread and then tells a weakly held TaskCallback
 * whether it failed, much as AbstractCallbackTask does but without progress.
 */
package com.soltato.reader.task;

import android.os.AsyncTask;

import com.soltato.reader.image.SessionManager;

import java.lang.ref.WeakReference;

public class LogoutTask extends AsyncTask<Object, Object, Object> {

	private WeakReference<TaskCallback> callback;
	/**
	 * Set only on the background thread and read after it in notifyLoggedOut.
	 */
	private Throwable error = null;
	
	@Override
	protected Object doInBackground(Object... args) {
		// The arguments must be a Void array; logout ignores them.
		return logout((Void[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		notifyLoggedOut((Void)result);
	}
	
	public LogoutTask(TaskCallback callback) {
		this.callback = new WeakReference<TaskCallback>(callback);
	}

	protected Void logout(Void... params) {
		try {
			SessionManager.logout();
		} catch (Throwable t) {
			t.printStackTrace();
			// Handed to onError in onPostExecute, on the main thread.
			error = t;
		}
		return null;
	}

	/**
	 * A failed logout gets onError, any other onResult(null).
	 */
	protected void notifyLoggedOut(Void result) {
		TaskCallback callback = this.callback.get();
		// A collected callback is told nothing.
		if (callback != null) {
			if (error != null) {
				callback.onError(error);
			} else {
				callback.onResult(null);
			}
		}
	}
	
}
