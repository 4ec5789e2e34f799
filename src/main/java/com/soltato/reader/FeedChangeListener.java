package com.soltato.reader;

import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;

/**
 * Receives item counts from count tasks for the grid fragment.
 */
class FeedChangeListener implements CountListener {
    final GridItemsFragment owner;

    FeedChangeListener(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCountReady(CountTask task, int count) {
        if (task != owner.listTask) {

        }
    }
}
