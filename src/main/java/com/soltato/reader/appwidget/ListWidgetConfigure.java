package com.soltato.reader.appwidget;

import android.appwidget.AppWidgetProvider;

/**
 * Configuration screen of the list widget, whose rows can show images.
 */
public class ListWidgetConfigure extends WidgetConfigure{

	@Override
	protected AppWidgetProvider getWidgetProvider(){
		return new ListWidgetProvider();
	}

	@Override
	protected boolean isImageOptionEnabled(){
		return true;
	}

}
