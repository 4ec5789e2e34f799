package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.task.ListSyncTask;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;

import java.util.ArrayList;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ArrayList items;
    final int position;
    final int action;
    final boolean all;
    final TaskCallback callback;

    /**
     * oldAction is stored as the previous action. The new one comes from settings only when
     * clicked.
     */
    ConfirmClickListener(MainActivity a, ArrayList i, int p, int oldAction, boolean all, TaskCallback c) {
        activity = a;
        items = i;
        position = p;
        action = oldAction;
        this.all = all;
        callback = c;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Read at click time, so the sort setting current at confirmation is used.
        int newAction = AppSettings.getSortBy();
        ListSyncTask task = new ListSyncTask(
                items,
                all,
                position,
                action,
                newAction,
                callback
        );

        TaskExecutor.execute(task, new Void[0]);
    }
}
