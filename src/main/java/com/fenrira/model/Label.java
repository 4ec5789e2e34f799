package com.fenrira.model;

/**
 * Label with its sort id. Level is a byte, so it ranges from -128 to 127.
 */
public class Label {
	private String itemId;
	private String sortId;
	private String label;
	private byte level;

	public String getId() {
		return this.itemId;
	}

	public void setId(String itemId) {
		this.itemId = itemId;
	}

	public String getSortId() {
		return this.sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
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
