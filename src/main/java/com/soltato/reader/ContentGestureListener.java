/*
 * Toggles the content fragment between fullscreen and normal view on a double tap.
 */
package com.soltato.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ContentGestureListener implements GestureDetector.OnDoubleTapListener {
	final ContentFragment fragment;
	ContentGestureListener(ContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		// Returning false marks single taps as not consumed.
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent motionEvent) {
		// Returns true to mark every event inside a double tap as consumed.
		return true;
	}
	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		fragment.toggleFullscreen();
		return true;
	}
}
