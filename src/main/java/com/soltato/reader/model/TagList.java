/*
 * Holds a tag list record and its items, which joinItems and parseItems convert to and from a
 * comma-separated string.
 */
package com.soltato.reader.model;

import java.util.ArrayList;

public class TagList {
	
	public String externalId;
		
	public String name;

	public String label;

	public int id = 0;
	
	public String sortId;
	
	public int position;

	public ArrayList items = null;

	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	

	public TagList() {
	}

	public TagList(int id) {
		this.id = id;
	}
	
	/**
	 * Returns null when items is null and an empty string for an empty list. Otherwise it joins
	 * each item's string form with commas, so [a, b] gives "a,b".
	 */
	public String joinItems() {
		String items = null;
		
		if (this.items == null) {
			items = null;
		} else {
			StringBuffer buffer = new StringBuffer();
			
			for (Object s : this.items) {
				buffer.append(s);
				buffer.append(",");
			}
			
			if (buffer.length() > 0) {
				buffer.setLength(buffer.length() - 1);
			}
			
			items = buffer.toString();
		}
		
		return items;
	}

	/**
	 * Null or empty input leaves items as it was instead of clearing it.
	 */
	public void parseItems(String itemsStr) {
		if (itemsStr == null || itemsStr.length() == 0) {
			return;
		}

		String[] strs = itemsStr.split(",");

		items = new ArrayList();
		for (int i = 0; i < strs.length; i++) {
			items.add(strs[i]);
		}
	}

}
