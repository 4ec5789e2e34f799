package com.soltato.reader.widget;

import android.view.View;

import com.soltato.reader.model.Article;

/**
 * Helper class that translates the click on a {@link MagazineCell}
 * to a click on the associated {@link Article}.
 */
class ItemClickForwarder implements View.OnClickListener {
	final ItemsMagazineView magazineView;

	ItemClickForwarder(ItemsMagazineView magazineView) {
		this.magazineView = magazineView;
	}

	@Override
	public void onClick(View v) {
		// Assumes this listener is only set on MagazineCell views; any other view type throws
		// ClassCastException.
		MagazineCell cell = (MagazineCell) v;
		Article item = cell.getItem();

		if (magazineView.itemSelectedListener != null) {
			// The position is looked up only when a listener is there to receive it.
			int index = magazineView.indexOfItem(item);
			magazineView.itemSelectedListener.onItemClick(item, index);
		}
	}

}
