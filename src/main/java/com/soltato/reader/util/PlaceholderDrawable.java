/*
 * A transparent drawable that ImageLoader puts on a view while a load runs. It carries a weak
 * reference to the loading task, so taskOf can find or cancel that task.
 */
package com.soltato.reader.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

class PlaceholderDrawable extends ColorDrawable {
	
	private final WeakReference taskRef;

	// ============================================================================================
	
	public PlaceholderDrawable(ImageLoadTask task) {
		super(Color.TRANSPARENT);
		taskRef = new WeakReference(task);
	}

	// ============================================================================================
	
	public ImageLoadTask getTask() {
		// Null once the task has been garbage-collected.
		return (ImageLoadTask) taskRef.get();
	}
}
