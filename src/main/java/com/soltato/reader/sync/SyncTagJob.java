/*
 * Sends queued tag additions and removals to the server through the current sync client, for one
 * job or a batch of TagSyncJob records.
 */
package com.soltato.reader.sync;

import com.soltato.reader.image.RecordCallback;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.model.TagSyncJob;
import com.fenrira.ReaderService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Syncs an item add or remove tag event with the server
 */
public class SyncTagJob implements RecordCallback {
	@Override
	public String getJobType() {
		return "SYNC_ITEM_TAG_JOB";
	}
	
	@Override
	public void onRecord(SyncJob job) throws UnsupportedEncodingException {
		ReaderService service = SessionManager.getSyncClient();
		TagSyncJob tagJob = new TagSyncJob(job);
		
		// A job without an item id or a tag is dropped without a server call, and an action other
		// than 1 or 2 does nothing.
		if (tagJob.itemId!=null && tagJob.tag!=null) {
			List items = new ArrayList();
			items.add(tagJob.itemId);			
			// 1 adds the tag, 2 removes it
			if (tagJob.action==1) {
				service.addTags(items, tagJob.tag);
			} else if (tagJob.action==2) {
				service.removeTags(items, tagJob.tag);
			}
		}
	}
	
	@Override
	public void onRecords(ArrayList list) throws UnsupportedEncodingException {
		ReaderService service = SessionManager.getSyncClient();
		int size = list.size();
		List items = new ArrayList(size);
		for (int i=0;i<list.size();i++) {
			TagSyncJob tagJob = (TagSyncJob) list.get(i);
			items.add(tagJob.itemId);
		}
		// The batch applies the first job's action and tag to every item, so jobs must be grouped
		// by both. Any action other than 1 removes the tag, and an empty list fails at get(0).
		TagSyncJob tagJob = (TagSyncJob) list.get(0);
		int action = tagJob.action;
		String tag = tagJob.tag;
		
		if (action==1) {
			service.addTags(items, tag);
		} else {
			service.removeTags(items, tag);
		}
	}
}
