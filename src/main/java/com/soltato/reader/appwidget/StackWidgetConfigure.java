/*
 * Fits the stack widget into the shared WidgetConfigure screen, naming StackWidgetProvider as the
 * provider and enabling the image option.
 */
package com.soltato.reader.appwidget;

import android.appwidget.AppWidgetProvider;

/**
 * Configuration screen of the stack widget, whose rows can show images.
 */
public class StackWidgetConfigure extends WidgetConfigure{

	@Override
	protected AppWidgetProvider getWidgetProvider(){
		return new StackWidgetProvider();
	}

	@Override
	protected boolean isImageOptionEnabled(){
		return true;
	}

}
