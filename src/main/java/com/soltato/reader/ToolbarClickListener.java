/*
 * Maps toolbar button ids to MainController actions: mark all as read, leave detail mode, or step
 * to the previous or next item. Any other id is ignored.
 */
package com.soltato.reader;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
	final MainController owner;
	ToolbarClickListener(MainController owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.mark_as_read:
				owner.markAllAsRead();
				break;
			case R.id.back:
				owner.exitDetailMode();
				break;
			case R.id.prev:
				owner.itemsFragment.selectPrevious();
				break;
			case R.id.next:
				owner.itemsFragment.selectNext();
				break;
		}
	}	
}
