/*
 * Reuses ListWidgetProvider unchanged apart from the stack layout, its stack_view id and
 * StackWidgetService as the source of cards.
 */
package com.soltato.reader.appwidget;

import com.soltato.reader.R;

/**
 * The list widget's articles as a stack of cards.
 */
public class StackWidgetProvider extends ListWidgetProvider{

	public StackWidgetProvider(){
		super(R.layout.widget_stack, R.id.stack_view, StackWidgetService.class);
	}

}
