/*
 * Recomputes the grid's page count whenever the watched list adapter reports a change or
 * invalidation.
 */
package com.soltato.widget;

import android.database.DataSetObserver;

class HorizontalGridObserver extends DataSetObserver {

	final HorizontalGridView grid;

	HorizontalGridObserver(HorizontalGridView grid) {
		this.grid = grid;
	}

	@Override
	public void onChanged() {
		grid.updatePageCount();
	}

	@Override
	public void onInvalidated() {
		grid.updatePageCount();
	}
}
