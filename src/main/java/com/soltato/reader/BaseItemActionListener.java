/*
 * Routes item-list events to a PhoneMainController. Clicks show the article in its content
 * fragment, and long presses go to the controller with their position. Count and mark changes are
 * forwarded to the content fragment, and an empty list in mode 2 switches to tags.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

class BaseItemActionListener implements ItemsListener {

    final PhoneMainController controller;

    BaseItemActionListener(PhoneMainController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(final Article article, final int position) {
        // In mode 1 the content fragment is hidden by a committed fragment transaction, and
        // showContent(true) runs after it. In other modes the item is shown without these steps.
        if (controller.mode == 1) {
            controller.activity.getFragmentManager()
                    .beginTransaction()
                    .hide(controller.contentFragment)
                    .commit();
            controller.showContent(true);
        }

        controller.contentFragment.showItem(article, position, controller.itemsFragment);
    }

    @Override
    public void onItemLongPress(Article article, int position) {
        // A long press at a position asks to confirm marking earlier items.
        controller.confirmMarkPreviousAsRead(position);
    }

    @Override
    public void onItemCountChanged(int count, int type) {
        controller.contentFragment.onItemCountChanged(count, type);
    }

    @Override
    public void onEmpty() {
        // Only mode 2 reacts to an empty list. In other modes nothing happens.
        if (controller.mode == 2) {
            controller.showTags();
        }
    }

    @Override
    public void onItemMarked(Article article, int position) {
        controller.contentFragment.updateItem(article);
    }
}
