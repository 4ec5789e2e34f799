/*
 * Sets the magazine view's total from a finished count, ignoring any count task that is not the
 * fragment's current itemsLoadTask.
 */
package com.soltato.reader;

import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;

class MagazineCountCallback implements CountListener {
    final MagazineItemsFragment fragment;

    MagazineCountCallback(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onCountReady(CountTask countTask, int count) {
        if (countTask == fragment.itemsLoadTask) {
            fragment.itemsView.setTotalItems(count);
        }
    }

}
