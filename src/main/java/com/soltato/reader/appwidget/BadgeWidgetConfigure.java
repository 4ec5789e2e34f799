package com.soltato.reader.appwidget;

import android.appwidget.AppWidgetProvider;

/**
 * Configuration screen of the badge widget, which has no item count.
 */
public class BadgeWidgetConfigure extends WidgetConfigure{

	@Override
	protected AppWidgetProvider getWidgetProvider(){
		return new BadgeWidgetProvider();
	}

	@Override
	protected boolean isItemCountEnabled(){
		return false;
	}

}
