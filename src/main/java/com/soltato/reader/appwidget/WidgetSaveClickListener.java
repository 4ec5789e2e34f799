/*
 * OK button handler: passes the activity's edited settings to saveAndFinish, which stores them and
 * closes the screen.
 */
package com.soltato.reader.appwidget;

import android.view.View;

class WidgetSaveClickListener implements View.OnClickListener{

	final WidgetConfigure configure;

	WidgetSaveClickListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onClick(View v){
		configure.saveAndFinish(configure.settings);
	}

}
