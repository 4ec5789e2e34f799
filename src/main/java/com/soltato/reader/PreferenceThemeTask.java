/*
 * Runnable that reapplies the theme chosen in settings to the application theme, forcing its
 * values over existing ones, and then invalidates the store's subscriptions.
 */
package com.soltato.reader;

import com.soltato.reader.image.ReaderStore;

class PreferenceThemeTask implements Runnable {

    final SettingsActivity.BasePreferenceFragment fragment;

    PreferenceThemeTask(SettingsActivity.BasePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Application.getInstance().getTheme().applyStyle(AppSettings.getTheme(), true);
        ReaderStore.invalidateSubscriptions();
    }

}
