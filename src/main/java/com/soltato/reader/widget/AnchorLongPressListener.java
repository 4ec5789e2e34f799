/*
 * Receives the unwrapped target URL of a link that was long-pressed in an ItemView.
 */
package com.soltato.reader.widget;

public abstract interface AnchorLongPressListener {
	public abstract void onAnchorLongPress(String str);
}
