/*
 * Updates the action bar as the side bar page changes. Pages other than 0 show the up button, and
 * page 0 hides it and sets the application name as the title.
 */
package com.soltato.reader;

import com.soltato.reader.widget.IndexListener;

class MagazineSideBarListener implements IndexListener {

    final MagazineMainController reader;

    MagazineSideBarListener(MagazineMainController reader) {
        this.reader = reader;
    }

    @Override
    public void onIndexChanged(int index) {
        reader.activity.getActionBar().setDisplayHomeAsUpEnabled(index != 0);
        if (index == 0) {
            reader.setActivityTitle(reader.activity.getString(R.string.applicationName));
        }
    }
}
