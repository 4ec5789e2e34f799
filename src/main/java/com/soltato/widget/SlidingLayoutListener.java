/*
 * Callbacks for SlidingLayout: onOpen as opening starts, onClose after notified closes.
 */
package com.soltato.widget;

public interface SlidingLayoutListener {

	void onOpen();
	void onClose();
}
