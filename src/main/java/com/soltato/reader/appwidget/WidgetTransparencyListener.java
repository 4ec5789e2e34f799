/*
 * Writes each seek bar move into the settings of the WidgetConfigure it holds, turning
 * transparency into alpha; the touch callbacks do nothing.
 */
package com.soltato.reader.appwidget;

import android.widget.SeekBar;

/**
 * The bar shows transparency, so the widget's background alpha is its inverse.
 */
class WidgetTransparencyListener implements SeekBar.OnSeekBarChangeListener{

	final WidgetConfigure configure;

	WidgetTransparencyListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		// Progress 55 gives alpha 200; progress 0 gives 255, fully opaque.
		configure.settings.backgroundAlpha = 255 - progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){}

}
