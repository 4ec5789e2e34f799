package com.soltato.reader;

/**
 * One feed service row: display name, site address and icon resource; toString gives the name,
 * which ArrayAdapter shows as the row text.
 */
public class Provider {
	public String name;
	public String url;
	public int iconRes;
	
	public Provider(String name, String url, int iconRes) {
		this.name = name;
		this.url = url;
		this.iconRes = iconRes;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
