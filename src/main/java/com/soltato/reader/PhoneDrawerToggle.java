/*
 * Drawer toggle for PhoneDrawerController that passes its constructor arguments to
 * ActionBarDrawerToggle and keeps the controller. The drawer opened and closed callbacks are
 * overridden with empty bodies.
 */
package com.soltato.reader;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class PhoneDrawerToggle extends ActionBarDrawerToggle {

    final PhoneDrawerController reader;

    PhoneDrawerToggle(PhoneDrawerController reader, Activity activity, DrawerLayout drawerLayout,
                      int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.reader = reader;
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerOpened(View view) {
    }
}
