package com.soltato.reader;

import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.soltato.reader.task.MoveSubscriptionTask;
import com.soltato.reader.task.TaskExecutor;

class SubscriptionPairSyncRunnable implements Runnable {

    final SubscriptionsActivity activity;
    final TagList subscription;
    final Category targetTag;
    final Category sourceTag;

    SubscriptionPairSyncRunnable(SubscriptionsActivity activity, TagList subscription, Category targetTag, Category sourceTag) {
        this.activity = activity;
        this.subscription = subscription;
        this.targetTag = targetTag;
        this.sourceTag = sourceTag;
    }

    @Override
    public void run() {
        activity.showProgress(activity.getString(R.string.synchronizing_subscriptions));
        // make request
        TaskExecutor.execute(new MoveSubscriptionTask(subscription, targetTag, sourceTag, activity.syncCallback), new Void[0]);
    }

}
