/*
 * Listener for the card layout's sliding sidebar. Both open and close do nothing, so neither
 * changes controller state.
 */
package com.soltato.reader;

import com.soltato.widget.SlidingLayoutListener;

final class SlidingPanelListener implements SlidingLayoutListener {
    final CardMainController panel;

    SlidingPanelListener(CardMainController controller) {
        super();
        this.panel = controller;
    }

    @Override public void onOpen() {

    }

    @Override public void onClose() {

    }

}
