/*
 * Callbacks SyncManager makes to report sync start, progress, new items, read-state changes, list
 * refreshes, status text and finish.
 */
package com.soltato.reader.image;

import java.util.Set;

public interface SyncListener {
    void onReadStatesChanged(Set readIds, Set unreadIds);

    void onBatchSynced(int count, boolean refreshOnly);

    void onNewItemsSynced(int count, boolean refreshOnly);

    void onRefresh(boolean imported);

    void onStatusChanged(String status);

    void onFinish();

    void onStart();
}
