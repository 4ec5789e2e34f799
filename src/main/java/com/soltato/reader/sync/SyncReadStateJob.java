/*
 * Sends queued read-state changes to the server through the current sync client, for one job or a
 * batch of ReadStateSyncJob records.
 */
package com.soltato.reader.sync;

import com.soltato.reader.image.RecordCallback;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.model.ReadStateSyncJob;
import com.soltato.reader.model.SyncJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs an item read or unread event with the server
 */
public class SyncReadStateJob implements RecordCallback {
	@Override
	public String getJobType() {
		return "SYNC_READ_STATE_JOB";
	}
	@Override
	public void onRecord(SyncJob job) {
		ArrayList<SyncJob> list = new ArrayList<SyncJob>(1);
		list.add(job);
		onRecords(list);
	}
	
	@Override
	public void onRecords(ArrayList list) {
		// All item ids go in one call whose direction comes from the first job, so a batch must be
		// non-empty and share one action.
		List items = new ArrayList(list.size());
		for (int i=0;i<list.size();i++) {
			ReadStateSyncJob job = (ReadStateSyncJob) list.get(i);
			items.add(job.itemId);
		}
		ReadStateSyncJob job = (ReadStateSyncJob) list.get(0);
		// 1 marks the items read, anything else unread
		if (job.action==1) {
			SessionManager.getSyncClient().markRead(items);
		} else {
			SessionManager.getSyncClient().markUnread(items);
		}
	}
}
