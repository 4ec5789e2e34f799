/*
 * Hands each list widget a WidgetItemsFactory built from the list row, loading and "more" layouts
 * and a square image size.
 */
package com.soltato.reader.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.soltato.reader.R;

/**
 * Rows of the list widget, with a trailing "more" row and the configured font size.
 */
public class ListWidgetService extends RemoteViewsService{

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent){
		// 48 dp in pixels, truncated: at density 1.5 this is 72, passed as both size arguments.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		return new WidgetItemsFactory(getApplicationContext(), intent, R.layout.widget_list_item,
				R.layout.widget_loading, size, size, R.drawable.widget_image_placeholder, R.layout.widget_more, true);
	}

}
