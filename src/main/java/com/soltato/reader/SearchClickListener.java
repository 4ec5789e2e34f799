/*
 * Starts a search in the add-subscription dialog whenever the attached view is clicked.
 */
package com.soltato.reader;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final AddSubscriptionDialogFragment search;

    SearchClickListener(AddSubscriptionDialogFragment search) {
        this.search = search;
    }

    @Override public void onClick(View v) {
        search.search();
    }
}
