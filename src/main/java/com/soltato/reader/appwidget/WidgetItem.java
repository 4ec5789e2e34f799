/*
 * Plain data for one widget row: article id, title, link, image location, source label, formatted
 * date and read flag, filled by the items factory.
 */
package com.soltato.reader.appwidget;

public class WidgetItem{

	public int id;
	public String title;
	public String link;
	public String imageUrl;
	public String source;
	public String date;
	public boolean read;

	public WidgetItem(int id, String title, String link, String imageUrl, String source, String date, boolean read){
		this.id = id;
		this.title = title;
		this.link = link;
		this.imageUrl = imageUrl;
		this.source = source;
		this.date = date;
		this.read = read;
	}

}
