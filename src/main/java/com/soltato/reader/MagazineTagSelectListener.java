package com.soltato.reader;

class MagazineTagSelectListener implements IndexChangeListener {

    final MagazineMainController reader;

    MagazineTagSelectListener(MagazineMainController reader) {
        this.reader = reader;
    }

    /**
     * Handles a tag pick: clears the article, sets the title, moves to page 1 and reloads items.
     */
    @Override
    public void onIndexChanged(final int unreadCount, final int option) {
        reader.contentFragment.reset();

        // Failures are printed and swallowed, leaving earlier steps applied.
        try {
            reader.setActivityTitle(reader.tagsFragment.findTitle(unreadCount, option));
            reader.sideScrollView.smoothScrollToPage(1);
            reader.magazineItemsFragment.resetTo(unreadCount, option);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
