/*
 * Receives a mark-all-read task's output: each progress id set refreshes those items in the
 * content view, and the final Integer count becomes a pluralized toast.
 */
package com.soltato.reader;

import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.util.DensityUtils;

import java.util.HashSet;

class MarkAllReadCallback implements TaskCallback {
    final MainActivity activity;

    MarkAllReadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(Object data) {
        Integer count = (Integer) data;
        // count is passed twice, once to pick the plural form and once as the format argument.
        String str = activity.getResources().getQuantityString(R.plurals.mark_all_as_read_message, count, count);
        DensityUtils.showToast(activity, str);
    }

    @Override public void onProgress(Object... data) {
        HashSet ids = (HashSet) data[0];
        activity.contentDelegate.onItemsUpdated(ids);
    }

    @Override public void onError(Throwable error) {
    }
}
