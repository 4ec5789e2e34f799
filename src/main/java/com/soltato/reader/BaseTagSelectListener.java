/*
 * Handles a tag or feed selection for PhoneMainController. It resets the content pane, sets the
 * title and the up button, scrolls the side bar to page 1 and loads that channel into the items
 * list.
 */
package com.soltato.reader;

class BaseTagSelectListener implements IndexChangeListener {

    final PhoneMainController controller;

    BaseTagSelectListener(PhoneMainController controller) {
        this.controller = controller;
    }

    @Override
    public void onTagSelected(final int tagId, final int feedId) {
        controller.contentFragment.reset();

        // Any Throwable is printed and swallowed, so a failed step skips the steps after it.
        try {
            controller.activity.setTitle(controller.tagsFragment.findTitle(tagId, feedId));
            controller.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            controller.sideBarContainer.smoothScrollToPage(1);
            controller.itemsFragment.setChannel(tagId, feedId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
