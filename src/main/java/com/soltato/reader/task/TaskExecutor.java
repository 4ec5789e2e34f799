package com.soltato.reader.task;

import android.os.AsyncTask;
import android.os.Build;

public class TaskExecutor {


	// From API 11 on, tasks run on the thread pool so they do not wait on each other.
	public static void execute(AsyncTask task,
			Object... params) {
		// A task instance can only be started once; a second call throws IllegalStateException.
		// The tasks cast their arguments to Void[], so no arguments are passed as an empty Void[].
		if (params == null || params.length == 0) params = new Void[0];
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

}
