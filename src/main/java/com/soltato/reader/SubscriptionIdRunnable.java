package com.soltato.reader;

import com.soltato.reader.image.ReaderStore;

class SubscriptionIdRunnable implements Runnable {

    final SubscriptionSettingsActivity activity;

    SubscriptionIdRunnable(SubscriptionSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ReaderStore.deleteItemsOfFeed(activity.subscription.id);
    }

}
