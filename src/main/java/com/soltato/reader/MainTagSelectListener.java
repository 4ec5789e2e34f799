/*
 * On a tag or feed selection, clears the owner's article view and then loads that tag and feed
 * into the owner's item list, so the reset always runs first.
 */
package com.soltato.reader;

class MainTagSelectListener implements IndexChangeListener {
	final MainController owner;
	MainTagSelectListener(MainController owner) {
		this.owner=owner;
	}
	@Override
	public void onTagSelected(int tagId, int feedId) {
		owner.contentFragment.reset();
		// Errors from updateIndex are printed and swallowed, after the content reset has already
		// run.
		try {
			owner.itemsFragment.setChannel(tagId, feedId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
