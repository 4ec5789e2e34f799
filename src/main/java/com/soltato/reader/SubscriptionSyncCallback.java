package com.soltato.reader;

import com.soltato.reader.error.ServiceError;
import com.soltato.reader.image.ErrorNotifier;
import com.soltato.reader.task.NoOpTaskCallback;

class SubscriptionSyncCallback extends NoOpTaskCallback {

    final SubscriptionsActivity activity;

    SubscriptionSyncCallback(SubscriptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable error) {
        ErrorNotifier.getInstance().notifyError(new ServiceError(error));
    }

    @Override
    public void onResult(Object resultSet) {
        // reload subscriptions
        activity.loadSubscriptions();
        activity.hideProgress();
    }

}
