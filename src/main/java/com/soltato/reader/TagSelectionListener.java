/*
 * When a tag or channel is picked in the card layout, it resets the content, then sets the title,
 * shows the up arrow, closes the sidebar and loads the channel into the item list.
 */
package com.soltato.reader;

final class TagSelectionListener implements IndexChangeListener {
    final CardMainController panel;

    TagSelectionListener(CardMainController controller) {
        super();
        this.panel = controller;
    }

    @Override public void onTagSelected(int tagId, int feedId) {
        panel.contentFragment.reset();

        // A failure here is printed and skips the remaining steps.
        try {
            panel.activity.setTitle(panel.tagsFragment.findTitle(tagId, feedId));
            panel.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            panel.slidingLayout.close();
            panel.cardItemsFragment.setChannel(tagId, feedId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
