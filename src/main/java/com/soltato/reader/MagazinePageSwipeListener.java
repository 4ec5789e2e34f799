package com.soltato.reader;

import com.soltato.reader.widget.PageSwipeListener;

import java.util.ArrayList;

class MagazinePageSwipeListener implements PageSwipeListener {
    final MagazineItemsFragment fragment;

    MagazinePageSwipeListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPageSwiped(int position, boolean upward) {
        if (fragment.listener != null) {
            ArrayList list = fragment.itemsView.getPageItems(position);
            // Nothing is reported without a listener or for a page with no items. An upward fling
            // is reported as a swipe to the next page.
            if (list.size() > 0) {
                fragment.listener.onItemsChanged(list, upward);
            }
        }
    }
}
