/*
 * On a tag or feed selection, clears the content, sets the title, scrolls the side bar to page 1
 * and resets the magazine list to that channel.
 */
package com.soltato.reader;

class MagazineTagSelectListener implements IndexChangeListener {

    final MagazineMainController reader;

    MagazineTagSelectListener(MagazineMainController reader) {
        this.reader = reader;
    }

    @Override
    public void onTagSelected(final int tagId, final int feedId) {
        reader.contentFragment.reset();

        // Errors are printed and swallowed, and a failure skips the remaining steps.
        try {
            reader.setActivityTitle(reader.tagsFragment.findTitle(tagId, feedId));
            reader.sideScrollView.smoothScrollToPage(1);
            reader.magazineItemsFragment.resetTo(tagId, feedId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
