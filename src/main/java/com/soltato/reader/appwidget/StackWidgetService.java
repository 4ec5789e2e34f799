/*
 * Builds the stack widget's WidgetItemsFactory from the card and loading layouts and a 48 dp
 * square image size.
 */
package com.soltato.reader.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.soltato.reader.R;

/**
 * Cards of the stack widget, in the configured font size, with no "more" card.
 */
public class StackWidgetService extends RemoteViewsService{

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent){
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		// 0 stands where ListWidgetService passes R.layout.widget_more; every other argument
		// matches that call.
		return new WidgetItemsFactory(getApplicationContext(), intent, R.layout.widget_stack_item,
				R.layout.widget_loading, size, size, R.drawable.widget_image_placeholder, 0, true);
	}

}
