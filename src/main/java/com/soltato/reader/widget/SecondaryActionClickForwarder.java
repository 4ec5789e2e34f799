/*
 * Forwards a click on a magazine cell as onSecondaryActionClick with the cell's article, looking
 * up the view's listener at click time. The clicked view must be a MagazineCell, or the cast below
 * fails once a listener is set.
 */
package com.soltato.reader.widget;

import android.view.View;

import com.soltato.reader.model.Article;

/**
 * Helper class that translates a secondary action click on a {@link MagazineCell}
 * to a secondary action click on the associated {@link Article}.
 */
class SecondaryActionClickForwarder implements View.OnClickListener {
	final ItemsMagazineView magazineView;

	SecondaryActionClickForwarder(ItemsMagazineView magazineView) {
		this.magazineView = magazineView;
	}

	@Override
	public void onClick(View v) {
		// Without a listener nothing happens, and the view is not even cast to a cell.
		if (magazineView.itemActionListener != null) {
			MagazineCell cell = (MagazineCell) v;
			Article item = cell.getItem();

			magazineView.itemActionListener.onSecondaryActionClick(item);
		}
	}

}
