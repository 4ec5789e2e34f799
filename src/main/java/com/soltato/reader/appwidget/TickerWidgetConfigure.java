/*
 * Fits the ticker widget into the shared WidgetConfigure screen, naming TickerWidgetProvider as
 * the provider and turning the item count option off.
 */
package com.soltato.reader.appwidget;

import android.appwidget.AppWidgetProvider;

/**
 * Configuration screen of the ticker widget, which has no item count.
 */
public class TickerWidgetConfigure extends WidgetConfigure{

	@Override
	protected AppWidgetProvider getWidgetProvider(){
		return new TickerWidgetProvider();
	}

	@Override
	protected boolean isItemCountEnabled(){
		return false;
	}

}
