/*
 * Stores the font size chosen in the spinner into the shared settings.
 */
package com.soltato.reader.appwidget;

import android.view.View;
import android.widget.AdapterView;

class WidgetFontSizeListener implements AdapterView.OnItemSelectedListener{

	final WidgetConfigure configure;
	final int[] fontSizes;

	WidgetFontSizeListener(WidgetConfigure configure, int[] fontSizes){
		this.configure = configure;
		this.fontSizes = fontSizes;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
		// pos indexes fontSizes directly, so the spinner's title array and the value array must
		// match one to one.
		configure.settings.fontSize = fontSizes[pos];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){}

}
