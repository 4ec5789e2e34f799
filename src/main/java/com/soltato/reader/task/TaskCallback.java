/*
 * Gets a task's progress, then either its result or its error.
 */
package com.soltato.reader.task;

public interface TaskCallback {
	void onResult(Object result);
	
	void onError(Throwable error);
	
	void onProgress(Object... values);
}
