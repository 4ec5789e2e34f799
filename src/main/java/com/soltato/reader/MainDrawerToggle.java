/*
 * Drawer toggle for the main screen. It hands the activity, drawer layout, drawer icon and
 * open/close description strings to the support toggle. Its drawer opened and closed callbacks
 * have empty bodies.
 */
package com.soltato.reader;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class MainDrawerToggle extends ActionBarDrawerToggle {

    final MainScreenController owner;

    MainDrawerToggle(MainScreenController owner, Activity activity, DrawerLayout layout, int i, int openDrawer, int closeDrawer) {
        super(activity, layout, i, openDrawer, closeDrawer);
        this.owner = owner;
    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

}
