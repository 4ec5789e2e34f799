/*
 * Reacts to an article selected in the grid. It collapses the tag panel and clears its indicator
 * if the panel is expanded. It then switches the controller to content mode and has the content
 * fragment show the article, passing the grid fragment along. Empty and loaded events do nothing.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

class ItemSelectedListener implements ItemListener {
    final MainLayoutController owner;

    ItemSelectedListener(MainLayoutController controller) {
        owner = controller;
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onItemsLoaded(int count) {
    }

    @Override
    public void onItemSelected(Article item, int index) {
        if (owner.tagsFrame.isExpanded()) {
            owner.tagsFrame.collapse(true);
            owner.expandIndicator.setSelected(false);
        }

        owner.showContentMode();
        owner.contentFragment.showItem(item, index, owner.gridItemsFragment);
    }
}
