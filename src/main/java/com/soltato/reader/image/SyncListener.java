package com.soltato.reader.image;

import java.util.Set;

/**
 * Callbacks from SyncManager, run on whichever thread performs the sync step.
 */
public interface SyncListener {
    void onReadStatesChanged(Set unreadIds, Set readIds);

    void onBatchSynced(int progress, boolean refreshOnly);

    void onProgress(int progress, boolean refreshOnly);

    void onRefresh(boolean imported);

    void onStatusChanged(String status);

    void onFinish();

    void onStart();
}
