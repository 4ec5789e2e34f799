package com.soltato.reader;

import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.soltato.reader.task.MoveSubscriptionTask;
import com.soltato.reader.task.TaskExecutor;

class SubscriptionTagSyncRunnable implements Runnable {

    final SubscriptionsActivity activity;
    final TagList subscription;
    final Category tag;

    SubscriptionTagSyncRunnable(SubscriptionsActivity activity, TagList subscription, Category tag) {
        this.activity = activity;
        this.subscription = subscription;
        this.tag = tag;
    }

    @Override
    public void run() {
        activity.showProgress(activity.getString(R.string.synchronizing_subscriptions));
        // make request
        TaskExecutor.execute(new MoveSubscriptionTask(subscription, tag, null, activity.syncCallback), new Void[0]);
    }

}
