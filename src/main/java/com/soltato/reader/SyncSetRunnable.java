package com.soltato.reader;

import java.util.Set;

class SyncSetRunnable implements Runnable {
    final SyncProgressListener listener;
    /**
     * added and removed hold the ids marked read and the ids marked unread, in that order.
     */
    final Set added;
    final Set removed;

    SyncSetRunnable(SyncProgressListener listener, Set added, Set removed) {
        this.listener = listener;
        this.added = added;
        this.removed = removed;
    }

    @Override
    public void run() {
        listener.activity.contentDelegate.onReadStatesChanged(added, removed);
    }
}
