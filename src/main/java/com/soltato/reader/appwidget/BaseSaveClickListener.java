package com.soltato.reader.appwidget;

import android.view.View;

/**
 * Hands the settings edited on screen to saveAndFinish.
 */
class BaseSaveClickListener implements View.OnClickListener{

	final WidgetConfigure configure;

	BaseSaveClickListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onClick(View v){
		configure.saveAndFinish(configure.settings);
	}

}
