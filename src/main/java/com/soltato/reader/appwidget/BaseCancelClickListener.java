/*
 * Click handler that finishes the configuration activity it holds, closing the screen without
 * saving any edited settings.
 */
package com.soltato.reader.appwidget;

import android.view.View;

class BaseCancelClickListener implements View.OnClickListener{

	final WidgetConfigure widgetconfigure;

	BaseCancelClickListener(WidgetConfigure configure){
		widgetconfigure = configure;
	}

	@Override
	public void onClick(View v){
		widgetconfigure.finish();
	}

}
