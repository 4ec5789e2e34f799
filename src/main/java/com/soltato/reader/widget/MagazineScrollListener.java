/*
 * Wakes the magazine view's scroll bars on every offset change and ignores the delta values.
 */
package com.soltato.reader.widget;

class MagazineScrollListener implements OffsetListener {
	final ItemsMagazineView view;

	MagazineScrollListener(ItemsMagazineView view) {
		this.view = view;
	}

	@Override
	public void onOffsetChanged(int deltaX, int deltaY) {
		view.awakenScrollBars();
	}
}
