/*
 * On a tag or feed selection, clears the content, sets the title, closes the drawer if it is open,
 * and loads the channel into the items list.
 */
package com.soltato.reader;

class PhoneTagSelectListener implements IndexChangeListener {

    final PhoneDrawerController reader;

    PhoneTagSelectListener(PhoneDrawerController reader) {
        this.reader = reader;
    }

    @Override
    public void onTagSelected(final int tagId, final int feedId) {
        reader.contentFragment.reset();

        // Any Throwable is printed and swallowed, skipping the steps that remain.
        try {
            reader.setActivityTitle(reader.tagsFragment.findTitle(tagId, feedId));
            if (reader.drawerLayout.isDrawerOpen(reader.drawerView)) {
                reader.toggleDrawer();
            }
            reader.itemsFragment.setChannel(tagId, feedId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
