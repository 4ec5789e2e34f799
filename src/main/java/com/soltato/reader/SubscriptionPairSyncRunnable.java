package com.soltato.reader;

import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.soltato.reader.task.MoveSubscriptionTask;
import com.soltato.reader.task.TaskExecutor;

class SubscriptionPairSyncRunnable implements Runnable {

    final SubscriptionsActivity activity;
    final TagList subscription;
    final Category fromTag;
    final Category toTag;

    SubscriptionPairSyncRunnable(SubscriptionsActivity activity, TagList subscription, Category fromTag, Category toTag) {
        this.activity = activity;
        this.subscription = subscription;
        this.fromTag = fromTag;
        this.toTag = toTag;
    }

    @Override
    public void run() {
        activity.showProgress(activity.getString(R.string.synchronizing_subscriptions));
        // make request
        TaskExecutor.execute(new MoveSubscriptionTask(subscription, fromTag, toTag, activity.tagListener), new Void[0]);
    }

}
