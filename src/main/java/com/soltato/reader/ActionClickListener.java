/*
 * Routes clicks from the main screen's action-bar and navigation buttons to their handlers,
 * dispatching on the clicked view's id. Back, read-item toggling, sorting and mark-as-read go to
 * the owning controller. Previous and next step through the grid fragment's items. Refresh,
 * settings and help go to the hosting activity. A view whose id has no case is ignored.
 */
package com.soltato.reader;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MainLayoutController owner;

    ActionClickListener(MainLayoutController controller) {
        owner = controller;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                owner.onBackPressed();
                break;

            case R.id.prev:
                owner.gridItemsFragment.showPreviousItem();
                break;

            case R.id.next:
                owner.gridItemsFragment.showNextItem();
                break;

            case R.id.refresh:
                owner.activity.startSync();
                break;

            case R.id.show_hide_read_items:
                owner.toggleShowReadItems();
                break;

            case R.id.mark_as_read:
                // The clicked view is passed on so that a prompt menu can be anchored to that
                // button.
                owner.handleMarkAsRead(view);
                break;

            case R.id.sort_by:
                owner.showPopupMenu(R.menu.sort_by_menu, view);
                break;

            case R.id.settings:
                owner.activity.openSettings();
                break;

            case R.id.help:
                owner.activity.openHelp();
                break;
        }
    }
}
