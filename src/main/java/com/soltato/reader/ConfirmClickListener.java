/*
 * On confirmation, builds a ListSyncTask from the items, tag id, feed id and all flag captured at
 * construction, adds the current sort setting, and runs it through TaskExecutor. The callback
 * passed in here is handed to the task to receive its results.
 */
package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.task.ListSyncTask;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;

import java.util.ArrayList;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ArrayList items;
    final int tagId;
    final int feedId;
    final boolean all;
    final TaskCallback callback;

    /**
     * The sort order comes from settings only when clicked.
     */
    ConfirmClickListener(MainActivity activity, ArrayList items, int tagId, int feedId, boolean all, TaskCallback callback) {
        this.activity = activity;
        this.items = items;
        this.tagId = tagId;
        this.feedId = feedId;
        this.all = all;
        this.callback = callback;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        int sortOrder = AppSettings.getSortBy();
        ListSyncTask task = new ListSyncTask(
                items,
                all,
                tagId,
                feedId,
                sortOrder,
                callback
        );

        // No execution parameters are passed; every input travels in the task's constructor.
        TaskExecutor.execute(task, new Void[0]);
    }
}
