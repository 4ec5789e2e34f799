/*
 * Keeps the action bar in step with the side bar's page. Page 1 shows the up arrow; page 0 hides
 * it and restores the application name as the title.
 */
package com.soltato.reader;

import com.soltato.reader.widget.IndexListener;

final class SideBarListener implements IndexListener {
    final PhoneMainController panel;

    SideBarListener(PhoneMainController controller) {
        super();
        this.panel = controller;
    }

    @Override public void onIndexChanged(int index) {
        panel.activity.getActionBar().setDisplayHomeAsUpEnabled(index == 1);

        if (index == 0) {
            panel.activity.setTitle(panel.activity.getString(R.string.applicationName));
        }
    }

}
