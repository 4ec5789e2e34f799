/*
 * When a tag or feed is picked, clears the article view, collapses the tag panel, clears the
 * indicator and points the grid at the new tag and feed. Failures after the reset are printed, not
 * thrown.
 */
package com.soltato.reader;

class TagSelectedListener implements IndexChangeListener {
    final MainLayoutController owner;

    TagSelectedListener(MainLayoutController controller) {
        owner = controller;
    }

    @Override
    public void onTagSelected(int tagId, int feedId) {
        owner.contentFragment.reset();

        try {
            owner.tagsFrame.collapse(true);
            owner.expandIndicator.setSelected(false);

            owner.gridItemsFragment.setFeed(tagId, feedId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
