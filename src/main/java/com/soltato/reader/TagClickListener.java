/*
 * Handles a tag or feed choice by clearing the article view, setting the title, closing an open
 * drawer and pointing the item list at the choice.
 */
package com.soltato.reader;

class TagClickListener implements IndexChangeListener {

    final MainScreenController owner;

    TagClickListener(MainScreenController owner) {
        this.owner = owner;
    }

    @Override
    public void onTagSelected(int tagId, int feedId) {
        owner.contentFragment.reset();
        try {
            owner.setActivityTitle(owner.tagsFragment.findTitle(tagId, feedId));
            if (owner.drawerLayout.isDrawerOpen(owner.drawerView)) {
                owner.drawerLayout.closeDrawer(owner.drawerView);
            }
            owner.itemsFragment.resetTo(tagId, feedId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
