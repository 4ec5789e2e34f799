/*
 * Forwards each popup menu click to the owning screen's onPopupItemSelected and returns its
 * result, which is false unless a subclass overrides it.
 */
package com.soltato.reader;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
	final BaseScreen baseScreen;
	
	MenuClickListener(BaseScreen baseScreen) {
		this.baseScreen = baseScreen;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return baseScreen.onPopupItemSelected(item);
	}
}
