/*
 * Queues a read-state change as a SyncJob whose params are the action and the item id joined by a
 * pipe, for example "1|abc". One constructor builds params from the fields, and the other parses
 * stored params back into them.
 */
package com.soltato.reader.model;

public class ReadStateSyncJob extends SyncJob {

	public int action;

	public String itemId;

	public ReadStateSyncJob(int action, String itemId) {
		this.action = action;
		this.itemId = itemId;
		this.type = "SYNC_READ_STATE_JOB";
		this.params = buildParams();
	}
	
	public ReadStateSyncJob(long id, String params) {
		this.id = id;
		this.type = "SYNC_READ_STATE_JOB";
		this.params = params;
		parseParams();
	}

	private void parseParams() {
		String[] values = params.split("\\|");

		action = Integer.parseInt(values[0]);
		itemId = values[1];
	}

	private String buildParams() {
		return String.valueOf(action) + "|" + itemId;
	}

	/**
	 * Treats any read-state job with the same action as the same job, whatever its item id.
	 */
	public boolean isSameJob(SyncJob other) {
		boolean result = false;

		if (other != null && other instanceof ReadStateSyncJob) {
			ReadStateSyncJob job = (ReadStateSyncJob) other;
			result = (this.action == job.action);
		}
		return result;
	}
}
