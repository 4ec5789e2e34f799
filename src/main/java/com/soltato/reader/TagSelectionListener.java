package com.soltato.reader;

/**
 * Tag chosen in the side panel: clears content, sets the title, closes the panel and loads the
 * channel. Errors are printed, not rethrown.
 */
final class TagSelectionListener implements IndexChangeListener {
    final CardMainController panel;

    TagSelectionListener(CardMainController controller) {
        super();
        this.panel = controller;
    }

    @Override public void onIndexChanged(int group, int child) {
        panel.contentFragment.reset();

        try {
            panel.activity.setTitle(panel.tagsFragment.findTitle(group, child));
            panel.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            panel.slidingLayout.close();
            panel.cardItemsFragment.setChannel(group, child);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
