/*
 * Forwards item-list events to CardMainController. A click opens the article in the content
 * fragment, and in list mode (mode 1) it first switches to the animated content view. A long press
 * asks whether to mark earlier items read. Count changes and marks go to the content fragment, and
 * an empty list while content shows returns to the tags.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

final class CardItemListener implements ItemsListener {
    final CardMainController panel;

    CardItemListener(CardMainController controller) {
        super();
        this.panel = controller;
    }

    @Override public void onItemClick(Article article, int position) {
        if (panel.mode == 1) {
            panel.activity
                    .getFragmentManager()
                    .beginTransaction()
                    .hide(panel.contentFragment)
                    .commit()
            ;
            panel.showContent(true);
        }

        // Runs in both modes, so a click while content is already showing only swaps the article.
        panel.contentFragment.showItem(article, position, panel.cardItemsFragment);
    }

    @Override public void onItemLongPress(Article article, int position) {
        panel.confirmMarkPreviousAsRead(position);
    }

    @Override public void onItemCountChanged(int count, int type) {
        panel.contentFragment.onItemCountChanged(count, type);
    }

    @Override public void onEmpty() {
        if (panel.mode == 2) {
            panel.showTags();
        }
    }

    @Override public void onItemMarked(Article article, int position) {
        panel.contentFragment.updateItem(article);
    }
}
