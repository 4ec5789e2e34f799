/*
 * Deletes the stored items of the activity's subscription. The id is read when run executes, not
 * when the runnable is built.
 */
package com.soltato.reader;

import com.soltato.reader.image.ReaderStore;

class DeleteFeedItemsRunnable implements Runnable {

    final SubscriptionSettingsActivity activity;

    DeleteFeedItemsRunnable(SubscriptionSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ReaderStore.deleteItemsOfFeed(activity.subscription.id);
    }

}
