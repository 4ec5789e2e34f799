package com.soltato.reader;

import com.soltato.reader.widget.PageSwipeListener;

import java.util.ArrayList;

class MagazineSectionToggleListener implements PageSwipeListener {
    final MagazineItemsFragment fragment;

    MagazineSectionToggleListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPageSwiped(int position, boolean hidden) {
        if (fragment.listener != null) {
            ArrayList list = fragment.itemsView.getPageItems(position);
            // Nothing is reported without a listener or for a page with no items. hidden passes
            // through unchanged.
            if (list.size() > 0) {
                fragment.listener.onItemsChanged(list, hidden);
            }
        }
    }
}
