/*
 * Parses the chosen spinner entry's text as the item count and stores it in the shared settings.
 */
package com.soltato.reader.appwidget;

import android.view.View;
import android.widget.AdapterView;

class WidgetItemCountListener implements AdapterView.OnItemSelectedListener{

	final WidgetConfigure configure;

	WidgetItemCountListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
		configure.settings.numberOfItems = Integer.parseInt((String) parent.getItemAtPosition(pos));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
		// No selection falls back to 20, the settings default.
		configure.settings.numberOfItems = 20;
	}

}
