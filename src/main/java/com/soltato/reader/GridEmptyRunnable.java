/*
 * Wraps the fragment's empty view update as a Runnable that holds only the fragment.
 */
package com.soltato.reader;

/**
 * Sets the grid's empty text once a load result has gone into the adapter.
 */
class GridEmptyRunnable implements Runnable {
	final GridItemsFragment owner;

	GridEmptyRunnable(GridItemsFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		owner.updateEmptyView();
	}
}
