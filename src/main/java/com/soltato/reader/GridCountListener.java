/*
 * Count task callback for the grid fragment. It holds the fragment so results can be compared with
 * the fragment's current count task.
 */
package com.soltato.reader;

import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;

/**
 * Receives item counts from count tasks for the grid fragment.
 */
class GridCountListener implements CountListener {
    final GridItemsFragment owner;

    GridCountListener(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCountReady(CountTask task, int count) {
        if (task != owner.countTask) {

        }
    }
}
