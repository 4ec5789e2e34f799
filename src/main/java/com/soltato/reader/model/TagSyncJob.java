/*
 * Queues a tag change for an item as a SyncJob. Its params are the action, tag and item id joined
 * by pipes, with an optional extra as a fourth part. The constructors either build params from the
 * fields or parse stored params back into them, including the params of a plain SyncJob.
 */
package com.soltato.reader.model;

public class TagSyncJob extends SyncJob {

	public int action;

	public String itemId;

	public String tag;

	public String extra;

	public TagSyncJob(int action, String itemId, String tag, String extra) {
		this.action = action;
		this.itemId = itemId;
		this.tag = tag;
		this.extra = extra;
		this.type = "SYNC_ITEM_TAG_JOB";
		this.params = buildParams();
	}
	
	public TagSyncJob(int action, String itemId, String tag) {
		this(action, itemId, tag, null);
	}
	
	public TagSyncJob(long id, String params) {
		this.id = id;
		this.type = "SYNC_ITEM_TAG_JOB";
		this.params = params;
		parseParams();
	}
	
	public TagSyncJob(SyncJob job) {
		this.id = job.id;
		this.type = job.type;
		this.params = job.params;
		parseParams();
	}

	/**
	 * The stored order is action, tag, then itemId, which differs from the constructor's argument
	 * order. For example, "2|starred|42" gives action 2, tag starred and itemId 42. A fourth part,
	 * if present, becomes extra.
	 */
	private void parseParams() {
		String[] values = params.split("\\|");

		action = Integer.parseInt(values[0]);
		tag = values[1];
		itemId = values[2];
		if (values.length > 3) {
			extra = values[3];
		}
	}

	private String buildParams() {
		return String.valueOf(action) + "|" + tag + "|" + itemId
				+ (extra != null ? "|" + extra : "");
	}

	/**
	 * Two jobs with the same action and tag count as the same whatever their item or extra. tag
	 * must not be null on this side.
	 */
	public boolean isSameJob(SyncJob other) {
		boolean result = false;

		if (other != null && other instanceof TagSyncJob) {
			TagSyncJob job = (TagSyncJob) other;
			result = (this.action == job.action && this.tag.equals(job.tag));
		}
		return result;
	}
}
