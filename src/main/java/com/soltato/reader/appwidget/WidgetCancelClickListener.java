/*
 * Cancel button handler: finishes the configuration activity, leaving whatever result was already
 * set.
 */
package com.soltato.reader.appwidget;

import android.view.View;

class WidgetCancelClickListener implements View.OnClickListener{

	final WidgetConfigure configure;

	WidgetCancelClickListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onClick(View v){
		configure.finish();
	}

}
