package com.soltato.reader;

class ResultFinishRunnable implements Runnable {

    final SyncFinishCallback owner;

    ResultFinishRunnable(SyncFinishCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setResult(SubscriptionsActivity.RESULT_FIRST_USER);
        owner.activity.loadSubscriptions();
    }

}
