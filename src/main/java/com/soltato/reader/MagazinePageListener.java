/*
 * When the magazine view moves to a page, sends the listener that earlier page's items, for
 * example page 2's items on reaching page 3. Page 0 and empty pages send nothing, and nothing is
 * sent without a listener.
 */
package com.soltato.reader;

import com.soltato.reader.widget.PageChangeListener;

import java.util.ArrayList;

class MagazinePageListener implements PageChangeListener {
    final MagazineItemsFragment fragment;

    MagazinePageListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPageChanged(int position) {
        if (fragment.listener != null && position > 0) {
            // Pass on the items of the page before this one
            ArrayList list = fragment.itemsView.getPageItems(position - 1);
            if (list.size() > 0) {
                fragment.listener.onItemsLoaded(list);
            }
        }
    }
}
