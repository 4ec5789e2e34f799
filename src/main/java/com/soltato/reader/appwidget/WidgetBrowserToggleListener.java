/*
 * Flips the tapped check box and copies its new state into the shared settings as the
 * open-in-browser choice.
 */
package com.soltato.reader.appwidget;

import android.view.View;
import android.widget.CheckedTextView;

class WidgetBrowserToggleListener implements View.OnClickListener{

	final WidgetConfigure configure;

	WidgetBrowserToggleListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onClick(View v){
		CheckedTextView option = (CheckedTextView) v;
		option.setChecked(!option.isChecked());
		configure.settings.viewInBrowser = option.isChecked();
	}

}
