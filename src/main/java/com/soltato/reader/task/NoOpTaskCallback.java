/*
 * A TaskCallback whose three methods do nothing, so results, errors and progress are dropped.
 */
package com.soltato.reader.task;

public class NoOpTaskCallback implements TaskCallback {

	@Override
	public void onResult(Object result) {

	}

	@Override
	public void onProgress(Object... values) {

	}

	@Override
	public void onError(Throwable error) {

	}

}
