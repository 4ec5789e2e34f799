/*
 * Routes clicks by view id to the activity's settings or help screen. The phone controller
 * installs it on the sidebar tags fragment.
 */
package com.soltato.reader;

import android.view.View;

/**
 * Opens settings or help from the rows under the side bar's subscriptions.
 */
class SidebarMenuListener implements View.OnClickListener {

    final MainActivity activity;

    SidebarMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Other ids fall through with no action.
        switch (view.getId()) {
            case R.id.settings:
                activity.openSettings();
                break;
            case R.id.help:
                activity.openHelp();
                break;
        }
    }

}
