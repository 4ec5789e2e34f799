/*
 * Holds one widget's display options and persists them in a preferences file named with the widget
 * id appended, one key per field; the no-argument constructor gives defaults, the context
 * constructor reads the file with the same defaults for missing keys, and save writes all fields
 * back.
 */
package com.soltato.reader.appwidget;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetSettings{

	public int tagId = -1;
	public int feedId = -1;
	public int numberOfItems = 20;
	public boolean viewUnreadOnly = false;
	public boolean viewInBrowser = false;
	public int fontSize = 15;
	public boolean showImage = true;
	public int backgroundAlpha = 128;

	public WidgetSettings(){}

	public WidgetSettings(Context context, int widgetId){
		SharedPreferences p = context.getSharedPreferences("com.soltato.reader.appwidget.WidgetConfigure"
				+ widgetId, Context.MODE_PRIVATE);
		tagId = p.getInt("TAG_ID", -1);
		feedId = p.getInt("FEED_ID", -1);
		numberOfItems = p.getInt("NUMBER_OF_ITEMS", 20);
		viewUnreadOnly = p.getBoolean("VIEW_UNREAD_ITEMS_ONLY", false);
		viewInBrowser = p.getBoolean("VIEW_ITEMS_IN_BROWSER", false);
		fontSize = p.getInt("FONT_SIZE", 15);
		showImage = p.getBoolean("SHOW_IMAGE", true);
		backgroundAlpha = p.getInt("BACKGROUND_ALPHA", 128);
	}

	public void save(Context context, int widgetId){
		SharedPreferences.Editor e = context.getSharedPreferences("com.soltato.reader.appwidget.WidgetConfigure" + widgetId,
				Context.MODE_PRIVATE).edit();
		e.putInt("TAG_ID", tagId);
		e.putInt("FEED_ID", feedId);
		e.putInt("NUMBER_OF_ITEMS", numberOfItems);
		e.putBoolean("VIEW_UNREAD_ITEMS_ONLY", viewUnreadOnly);
		e.putBoolean("VIEW_ITEMS_IN_BROWSER", viewInBrowser);
		e.putInt("FONT_SIZE", fontSize);
		e.putBoolean("SHOW_IMAGE", showImage);
		e.putInt("BACKGROUND_ALPHA", backgroundAlpha);
		// commit writes synchronously, so the values are stored before the caller continues.
		e.commit();
	}

	/**
	 * Reads the legacy pipe-separated string: three or more tokens set tagId, feedId and
	 * numberOfItems, and exactly five also set viewInBrowser and fontSize, e.g. "3|-1|20|true|15";
	 * null or shorter input leaves defaults, and a non-numeric token throws NumberFormatException.
	 */
	public static WidgetSettings parse(String data){
		WidgetSettings s = new WidgetSettings();
		if(data != null){
			String[] tokens = data.split("\\|");
			if(tokens.length >= 3){
				s.tagId = Integer.parseInt(tokens[0]);
				s.feedId = Integer.parseInt(tokens[1]);
				s.numberOfItems = Integer.parseInt(tokens[2]);
			}
			if(tokens.length == 5){
				s.viewInBrowser = Boolean.parseBoolean(tokens[3]);
				s.fontSize = Integer.parseInt(tokens[4]);
			}
		}
		return s;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(tagId).append('|');
		sb.append(feedId).append('|');
		sb.append(numberOfItems).append('|');
		sb.append(viewInBrowser).append('|');
		sb.append(fontSize);
		return sb.toString();
	}

	public static void clearSaved(Context context, int widgetId){
		SharedPreferences p = context.getSharedPreferences("com.soltato.reader.appwidget.WidgetConfigure" + widgetId,
				Context.MODE_PRIVATE);
		p.edit().clear().commit();
	}

}
