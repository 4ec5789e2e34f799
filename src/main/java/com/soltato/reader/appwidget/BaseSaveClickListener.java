package com.soltato.reader.appwidget;

import android.view.View;

/**
 * Hands the settings edited on screen to saveSettings.
 */
class BaseSaveClickListener implements View.OnClickListener{

	final BaseWidgetConfigure configure;

	BaseSaveClickListener(BaseWidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onClick(View v){
		configure.saveSettings(configure.settings);
	}

}
