/*
 * Shared base for the main reader screen. It sets up the action bar, turns volume and J/K key
 * presses into next/previous navigation while mode is 2, and builds the options menu once. While
 * building the menu it chooses which list and item icons may sit in the action bar, based on
 * settings and screen width. The mode field drives all of this: subclasses change it and implement
 * onNavigateNext and onNavigatePrevious. The menu item fields are filled only by
 * onCreateOptionsMenu, so the update*Icon helpers need that call to have run first.
 */
package com.soltato.reader;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;

public abstract class BaseMainController extends BaseScreen {
    /**
     * Menu items captured the first time the menu is inflated. They stay null until
     * onCreateOptionsMenu runs, which is why the subclass's progress methods check refreshMenuItem
     * for null.
     */
    protected MenuItem showHideMenuItem;
    protected MenuItem modeMenuItem;
    protected MenuItem sortMenuItem;
    protected MenuItem markAsReadMenuItem;
    protected MenuItem refreshMenuItem;

    /**
     * Reread from settings on every resume, so a changed key setting takes effect when the screen
     * comes back.
     */
    private boolean keyNavEnabled = false;
    /**
     * Read once in onCreate. It also sets how many icons the action bar budget allows when the
     * screen is narrow.
     */
    private boolean useSideIcons = true;

    /**
     * The code assigns 1 (the starting list mode) and 2 (the detail mode, where item actions
     * show). A value restored from retained state may also land here.
     */
    protected int mode = 1;

    public BaseMainController(MainActivity activity) {
        super(activity);
    }

    /**
     * Subclasses call this before setting their content view, so the split action bar option and
     * the action bar setup apply to the screen they build.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useSideIcons = AppSettings.isUseSplitActionBar();
        if (useSideIcons) {
            activity.getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }

        ActionBar ab = activity.getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayShowHomeEnabled(true);
        // setHomeButtonEnabled needs API 14, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 14) {
            ab.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        keyNavEnabled = AppSettings.isUseVolumeKeys();
    }

    /**
     * Returns false at once when the key setting is off, leaving every key to normal handling.
     * Outside mode 2 nothing is consumed either.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (!keyNavEnabled) {
            return handled;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (mode == 2) {
            // Volume presses are consumed on key down so the system volume does not change.
            // Navigation happens on key up, so one press moves once.
            if (action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                handled = true;
            } else if (action == KeyEvent.ACTION_UP) {
                // Volume down and J go to the previous item; volume up and K go to the next.
                if (keyCode == KeyEvent.KEYCODE_J || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    onNavigatePrevious();
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_K || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    onNavigateNext();
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Handles J and K in mode 2 even when the key setting is off, because this path does not check
     * keyNavEnabled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mode == 2) {
            if (keyCode == KeyEvent.KEYCODE_J) {
                onNavigatePrevious();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_K) {
                onNavigateNext();
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates only into an empty menu, so a repeat call adds no duplicate items and leaves the
     * fields and icon choices as first set. Always returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu.size() <= 0) {
            activity.getMenuInflater().inflate(R.menu.main_menu, menu);

            showHideMenuItem = menu.findItem(R.id.show_hide_read_items);
            modeMenuItem = menu.findItem(R.id.mode);
            sortMenuItem = menu.findItem(R.id.sort_by);
            markAsReadMenuItem = menu.findItem(R.id.mark_as_read);
            // Unless the behaviour is MARK_AS_READ_MENU, the submenu is emptied and the item acts
            // as a single action.
            if (AppSettings.getMarkAllAsReadBehaviour() != ReaderConstants.MARK_AS_READ_MENU) {
                markAsReadMenuItem.getSubMenu().clear();
            }

            refreshMenuItem = menu.findItem(R.id.refresh);
            // A sync that is already running shows its progress view as soon as the menu exists.
            if (SyncManager.getInstance().isSyncing()) {
                refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
            }

            if (mode == 2) {
                refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            updateHideReadIcon(AppSettings.isShowRead());
            updateModeIcon(mode);
            updateSortIcon(AppSettings.getSortBy());

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Width in density-independent units: for example, 1080 px at 480 dpi gives a density
            // of 3 and a width of 360, which is narrow. 1600 px at 320 dpi gives 800, which is
            // wide.
            float dpiDensity = dm.densityDpi / (160f);
            int dpiWidth = Math.round(dm.widthPixels / dpiDensity);
            int maxIcons = 0;
            int i = 0;

            // how many list icons may be shown in the action bar
            if (dpiWidth >= 600) {
                // Wide screens allow 5 list icons; narrow ones allow 4 with the split bar or 1
                // without.
                maxIcons = 5;
            } else if (useSideIcons) {
                maxIcons = 4;
            } else if (!useSideIcons) {
                maxIcons = 1;
            }

            // Mark-as-read takes a slot whenever it is enabled, before the limit is checked. With
            // a limit of 1, the later list icons then all go to the overflow.
            if (AppSettings.isPreferenceEnabled("show_main_icon_mark_as_read")) {
                markAsReadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                i++;
            } else {
                markAsReadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_main_icon_show_hide_read")
                    && i < maxIcons) {
                showHideMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                i++;
            } else {
                showHideMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_main_icon_expand_compact") && i < maxIcons) {
                modeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                modeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_main_icon_sort_by") && i < maxIcons) {
                sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            // The counter restarts for the item-detail icons. On wide screens maxIcons keeps the
            // value 5 from above.
            i = 0;

            // how many item detail icons may be shown in the action bar
            if (dpiWidth < 600 && useSideIcons) {
                maxIcons = 4;
            } else if (dpiWidth < 600 && !useSideIcons) {
                maxIcons = 2;
            }

            // Detail items that pass keep the show-as-action from the menu resource, because this
            // code only ever demotes them to NEVER. Star counts toward the limit without being
            // checked against it. For example, with a limit of 2 and star, share_other and
            // mobilize all enabled, star and share_other stay and mobilize moves to the overflow.
            if (!AppSettings.isPreferenceEnabled("show_detail_icon_star")) {
                menu.findItem(R.id.star).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                i++;
            }

            if (AppSettings.isPreferenceEnabled("show_detail_icon_share_other") && i < maxIcons) {
                i++;
            } else {
                menu.findItem(R.id.share_other).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_detail_icon_mobilize") && i < maxIcons) {
                i++;
            } else {
                menu.findItem(R.id.mobilize).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_detail_icon_image_gallery") && i < maxIcons) {
                i++;
            } else {
                menu.findItem(R.id.image_gallery).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_detail_icon_speak") && i < maxIcons) {
                i++;
            } else {
                menu.findItem(R.id.speak).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (AppSettings.isPreferenceEnabled("show_detail_icon_view_original") && i < maxIcons) {
                i++;
            } else {
                menu.findItem(R.id.view_original).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            // Without the sharing setting, the share item is removed from the menu altogether
            // rather than just hidden.
            if (!AppSettings.isUseGoogleReaderShare()) {
                menu.removeItem(R.id.share);
            } else if (AppSettings.isPreferenceEnabled("show_detail_icon_share") && i < maxIcons) {
                i++;
            } else {
                menu.findItem(R.id.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_keep_unread")
                    || i >= maxIcons) {
                menu.findItem(R.id.keep_unread).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        return true;
    }

    /**
     * Runs on every menu invalidation, so a mode switch swaps the mainActions and itemActions
     * groups. The null checks matter because MainScreenController removes the mode item, and the
     * authorize and change-account items are only looked up rather than assumed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean detailMode = mode == 2;

        MenuItem item = menu.findItem(R.id.mode);
        if (item != null) {
            item.setVisible(!detailMode);
            // The icon follows the items-fragment mode setting here, not the mode field used when
            // the menu was first built.
            updateModeIcon(AppSettings.getItemsFragmentMode());
        }

        menu.setGroupVisible(R.id.mainActions, !detailMode);
        menu.setGroupVisible(R.id.itemActions, detailMode);

        // Shows exactly one of authorize or change-account in list mode, depending on whether
        // credentials exist, and hides both in detail mode.
        boolean authorized = SessionManager.hasCredentials();
        item = menu.findItem(R.id.authorize);
        if (item != null) {
            item.setVisible(!authorized && !detailMode);
        }

        item = menu.findItem(R.id.change_account);
        if (item != null) {
            item.setVisible(authorized && !detailMode);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Resolves the theme attribute to a drawable, so the icon follows the current theme. When the
     * argument is true it picks the hide icon and title. It needs showHideMenuItem to be set.
     */
    protected void updateHideReadIcon(boolean hideRead) {
        // app theme icon
        int attributeId;
        if (hideRead) {
            attributeId = R.attr.menuIconHideReadItems;
        } else {
            attributeId = R.attr.menuIconShowReadItems;
        }

        int[] attrs = new int[]{attributeId};
        TypedArray values = activity.getTheme().obtainStyledAttributes(attrs);
        showHideMenuItem.setIcon(values.getDrawable(0));
        showHideMenuItem.setTitle(hideRead ? R.string.hide_read_items : R.string.show_read_items);
        // The styled-attribute array is recycled only after the drawable has been read from it.
        values.recycle();
    }

    /**
     * Mode 2 selects the expand icon and title; any other value selects compact. Uses the
     * argument, not the field.
     */
    protected void updateModeIcon(int mode) {
        int attrToUse = mode == 2 ? R.attr.menuIconExpand : R.attr.menuIconCompact;

        int[] attrs = new int[]{attrToUse};
        TypedArray values = activity.getTheme().obtainStyledAttributes(attrs);
        modeMenuItem.setIcon(values.getDrawable(0));
        modeMenuItem.setTitle(mode == 2 ? R.string.expand : R.string.compact);
        values.recycle();
    }

    /**
     * Newest and oldest get their own icons, and any other sort value falls back to the magic
     * icon. Only the icon changes, not the title.
     */
    protected void updateSortIcon(int sortBy) {
        int attrToUse = sortBy == ReaderConstants.SORT_BY_NEWEST ? R.attr.menuIconSortByNewest : sortBy == ReaderConstants.SORT_BY_OLDEST ? R.attr.menuIconSortByOldest : R.attr.menuIconSortByMagic;

        int[] attrs = new int[]{attrToUse};
        TypedArray values = activity.getTheme().obtainStyledAttributes(attrs);
        sortMenuItem.setIcon(values.getDrawable(0));
        values.recycle();
    }

    /**
     * Called by key handling in mode 2 to move between items.
     */
    protected abstract void onNavigateNext();

    protected abstract void onNavigatePrevious();

    protected void setActivityTitle(String title) {
        activity.setTitle(title);
    }
}
