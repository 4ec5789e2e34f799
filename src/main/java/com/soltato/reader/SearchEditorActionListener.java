/*
 * Starts the dialog's search when the keyboard's search action fires. It returns false for every
 * action, so the event is not marked handled and default handling continues.
 */
package com.soltato.reader;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final AddSubscriptionDialogFragment search;

    SearchEditorActionListener(AddSubscriptionDialogFragment search) {
        this.search = search;
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search.search();
        }
        return false;
    }
}
