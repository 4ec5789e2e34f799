/*
 * Receives the item count from a finished CountTask, along with that task.
 */
package com.soltato.reader.task;

public interface CountListener {
	public void onCountReady(CountTask query, int count);
}
