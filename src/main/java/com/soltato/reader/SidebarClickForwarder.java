package com.soltato.reader;

import android.view.View;

class SidebarClickForwarder implements View.OnClickListener {

    final SidebarTagsFragment fragment;

    SidebarClickForwarder(SidebarTagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // delegate click
        if (fragment.clickListener != null) {
            fragment.clickListener.onClick(view);
        }
    }

}
