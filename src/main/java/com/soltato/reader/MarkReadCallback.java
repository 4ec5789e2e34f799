/*
 * Refreshes the content view for each id set a mark-read task reports as progress; the final
 * result and errors trigger nothing.
 */
package com.soltato.reader;

import com.soltato.reader.task.TaskCallback;

import java.util.HashSet;

class MarkReadCallback implements TaskCallback {
    final MainActivity activity;

    MarkReadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(Object data) {
    }

    @Override public void onProgress(Object... data) {
        HashSet ids = (HashSet) data[0];
        activity.contentDelegate.onItemsUpdated(ids);
    }

    @Override public void onError(Throwable error) {
    }
}
