/*
 * Back button action: re-renders the owner's stored item from its feed content, then hides the
 * button that was clicked.
 */
package com.soltato.reader.widget;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final ItemView owner;

	RefreshClickListener(ItemView itemView) {
		this.owner = itemView;
	}

	@Override
	public void onClick(View v) {
		this.owner.refresh();
		v.setVisibility(View.GONE);
	}
}
