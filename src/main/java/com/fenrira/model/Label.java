package com.fenrira.model;

/**
 * Label tied to a feed id. Level is a byte, so it ranges from -128 to 127.
 */
public class Label {
	private String itemId;
	private String feedId;
	private String label;
	private byte level;

	public String getId() {
		return this.itemId;
	}

	public void setId(String itemId) {
		this.itemId = itemId;
	}

	public String getFeedId() {
		return this.feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public byte getLevel() {
		return this.level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}
}
