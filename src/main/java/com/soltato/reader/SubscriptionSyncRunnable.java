package com.soltato.reader;

import com.soltato.reader.adapter.SubscriptionAdapter;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.task.SaveOrderingTask;
import com.soltato.reader.task.TaskExecutor;

import java.util.ArrayList;

class SubscriptionSyncRunnable implements Runnable {

    final SubscriptionsActivity activity;
    final TreeNode oldTag;
    final TreeNode newTag;

    SubscriptionSyncRunnable(SubscriptionsActivity activity, TreeNode oldTag, TreeNode newTag) {
        this.activity = activity;
        this.oldTag = oldTag;
        this.newTag = newTag;
    }

    @Override
    public void run() {
        SubscriptionAdapter adapter = (SubscriptionAdapter) activity.subscriptionList.getExpandableListAdapter();
        ArrayList<TreeNode> items = adapter.getItems();
        String patternOrder = activity.buildNewOrder(oldTag, newTag, items);
        activity.showProgress(activity.getString(R.string.synchronizing_subscriptions));
        // save to repo
        TaskExecutor.execute(new SaveOrderingTask(null, patternOrder, activity.syncCallback), new Void[0]);
    }

}
