/*
 * Runs the main screen, with a tags drawer, an item list and an article view in one layout. It
 * switches between list mode 1, where the list and drawer are usable, and article mode 2, where
 * only the content fragment shows and the drawer is locked closed. Each switch invalidates the
 * options menu so the base class swaps action groups. Tag selections and list events return
 * through TagClickListener and MagazineItemListener, which read this controller's package-private
 * fields. The mode and both fragments' saved state survive a configuration change through the
 * retained instance.
 */
package com.soltato.reader;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainScreenController extends BaseMainController {
    /**
     * Package-private so the listener classes can reach the fragments and the drawer. They are set
     * in onCreate and are null before it.
     */
    ContentFragment contentFragment;
    TagsFragment tagsFragment;
    MagazineItemsFragment itemsFragment;
    View drawerView;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Built at field initialisation with this controller as owner, so they exist before onCreate
     * attaches them to the fragments.
     */
    private IndexChangeListener tagListener = new TagClickListener(this);
    private MagazineFragmentListener itemListener = new MagazineItemListener(this);

    public MainScreenController(MainActivity activity) {
        super(activity);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first so its action bar setup happens before the content view is
        // set.
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.main_magazine_phone2);

        FragmentManager manager = activity.getFragmentManager();
        // The layout must contain these fragment ids with these exact types, or the casts here and
        // on the next lines fail.
        tagsFragment = (TagsFragment) manager.findFragmentById(R.id.frag_tags);
        tagsFragment.setSelectionListener(tagListener);
        ((SidebarTagsFragment) tagsFragment).clickListener = new SidebarMenuListener(activity);
        itemsFragment = (MagazineItemsFragment) manager.findFragmentById(R.id.frag_items);
        itemsFragment.setListener(itemListener);
        contentFragment = (ContentFragment) manager.findFragmentById(R.id.frag_content);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.sidebar_container);
        drawerLayout.setFocusableInTouchMode(false);
        drawerView = activity.findViewById(R.id.drawer);

        // Registered as the drawer listener so the toggle sees drawer movement.
        drawerToggle = new MainDrawerToggle(this, activity, drawerLayout, R.drawable.ic_drawer_dark, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setHomeButtonEnabled(true);

        // The instanceof test already rejects null, so a fresh start takes the else branch.
        Object savedState = activity.getLastNonConfigurationInstance();
        if (savedState != null && savedState instanceof RetainedState) {
            RetainedState state = (RetainedState) savedState;
            // A retained mode of 2 reopens the article view. Any other value hides the content
            // fragment, as on a fresh start.
            mode = state.mode;
            if (mode == 2) {
                showContentMode(false);
            } else {
                manager.beginTransaction().hide(contentFragment).commit();
            }
            // Tags state comes from tagsState and items state from itemsState, the same pairing used when
            // saving.
            tagsFragment.restoreState(state.tagsState);
            itemsFragment.restoreState(state.itemsState);
        } else {
            // On a fresh start the last selected tag and channel come from settings, and both
            // fragments are pointed at them.
            manager.beginTransaction().hide(contentFragment).commit();
            int tagIndex = AppSettings.getSelectedTagId();
            int channelIndex = AppSettings.getSelectedChannelId();
            itemsFragment.resetTo(tagIndex, channelIndex);
            tagsFragment.selectAndRefresh(tagIndex, channelIndex);

            if (AppSettings.isStartInSubscriptionsView()) {
                drawerLayout.openDrawer(drawerView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SyncManager.getInstance().isSyncing()) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /**
     * Syncs the toggle indicator after the drawer has restored its open or closed state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Drops the mode item after the base class built the menu. The base field still refers to it,
     * so onPrepareOptionsMenu finds null and skips it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.mode);
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item.getItemId());
    }

    /**
     * isDrawerVisible is also true while the drawer is partly slid open, so a drawer in motion
     * gets closed.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerVisible(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            drawerLayout.openDrawer(drawerView);
        }
    }

    /**
     * Unknown ids return false so the caller can handle them elsewhere.
     */
    private boolean handleMenuItem(int itemId) {
        boolean handled = true;
        switch (itemId) {
            case android.R.id.home:
                // In list mode Home toggles the drawer. In any other mode it goes through
                // onBackPressed, which returns from the article to the list.
                if (mode == 1) {
                    toggleDrawer();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.settings:
                activity.openSettings();
                break;
            case R.id.show_hide_read_items:
                toggleShowReadItems();
                break;
            case R.id.mark_as_read:
                onMarkAsRead();
                break;
            case R.id.refresh:
                activity.startSync();
                break;
            case R.id.help:
                activity.openHelp();
                break;
            case R.id.sort_by_newest:
                onSortChanged(ReaderConstants.SORT_BY_NEWEST);
                break;
            case R.id.sort_by_oldest:
                onSortChanged(ReaderConstants.SORT_BY_OLDEST);
                break;
            case R.id.mark_all_as_read:
                markAllAsRead();
                break;
            case R.id.mark_visible_as_read:
                markVisibleAsRead();
                break;
            case R.id.authorize:
                activity.openAuthorization();
                break;
            case R.id.change_account:
                activity.confirmAccountChange();
                break;
            case R.id.feedback:
                super.sendFeedback();
                break;
            // Finishes the activity and then asks the application to restart.
            case R.id.exit:
                activity.finish();
                Application.getInstance().restartApp();
                break;
            default:
                handled = false;
        }
        return handled;

    }

    /**
     * In list mode the first back press opens the drawer and returns true. A second press, with
     * the drawer open, returns false and leaves the press to the caller. In mode 2 back returns to
     * the list.
     */
    @Override
    public boolean onBackPressed() {
        boolean performed = true;
        if (mode == 1) {
            if (!drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.openDrawer(drawerView);
            } else {
                performed = false;
            }
        } else if (mode == 2) {
            showListMode();
        } else {
            performed = false;
        }
        return performed;
    }

    @Override
    public void showProgress() {
        // Puts the progress view into the refresh item; hideProgress() clears it again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
        }
    }

    /**
     * Tags are hidden in mode 2; showListMode reloads them on the way back.
     */
    @Override
    public void onBatchSynced(int count) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }
    }

    /**
     * A sync that brought no new items shows the empty message; progress is hidden either way.
     */
    @Override
    public void onNewItemsSynced(int count) {
        if (count == 0) {
            itemsFragment.showEmptyMessage();
        }
        hideProgress();
    }

    @Override
    public void onReadStatesChanged(Set readItems, Set unreadItems) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }
        itemsFragment.applyReadStates(readItems, unreadItems);
    }

    @Override
    public void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    /**
     * When read items are hidden and auto refresh is on, the list is rebuilt and the article view
     * reset. Otherwise the new read marks are applied to the list as it stands.
     */
    @Override
    public void onItemsUpdated(HashSet newMarkedReadItems) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }
        if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
            // reload items
            itemsFragment.resetAdapter();
            // refresh content fragment
            contentFragment.reset();
        } else {
            itemsFragment.applyReadStates(newMarkedReadItems, ReaderConstants.pendingSet);
        }
    }

    @Override
    public void refreshTags() {
        tagsFragment.refresh();
    }

    @Override
    public void reload(boolean resetItems) {
        tagsFragment.reloadData();
        if (resetItems) {
            itemsFragment.resetAdapter();
        } else {
            itemsFragment.refresh();
        }
    }

    @Override
    public void showSelection(int tagId, int feedId, int itemId) {
        tagsFragment.setSelection(tagId, feedId);
        // A positive itemId switches to the article view and opens the item. Zero or negative only
        // resets the list to that tag and feed.
        if (itemId > 0) {
            showContentMode(false);
            itemsFragment.showItem(tagId, feedId, itemId);
        } else {
            itemsFragment.resetTo(tagId, feedId);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Field roles must match what onCreate reads back: tagsState holds tags state and itemsState
        // holds items state.
        RetainedState state = new RetainedState();
        state.mode = mode;
        state.tagsState = tagsFragment.saveState();
        state.itemsState = itemsFragment.saveState();
        return state;
    }

    @Override
    protected void onNavigateNext() {
        itemsFragment.selectNext();
    }

    @Override
    protected void onNavigatePrevious() {
        itemsFragment.selectPrevious();
    }

    /**
     * With MARK_AS_READ_MENU the submenu items do the marking, so the top item does nothing here.
     */
    private void onMarkAsRead() {
        if (AppSettings.getMarkAllAsReadBehaviour() == ReaderConstants.MARK_AS_READ_MENU) {
            return;
        }

        if (AppSettings.getMarkAllAsReadBehaviour() == ReaderConstants.MARK_AS_READ_VISIBLE) {
            markVisibleAsRead();
        } else {
            // This path passes all loaded items through markAsReadByBehaviour, not markItemsAsRead as
            // below.
            ArrayList<Article> items = itemsFragment.getItems();
            int tagId = itemsFragment.getTagId();
            int feedId = itemsFragment.getFeedId();
            activity.markAsReadByBehaviour(tagId, feedId, items);
        }
    }

    /**
     * Differs from markVisibleAsRead in using every loaded item and in the first flag passed.
     */
    private void markAllAsRead() {
        ArrayList<Article> items = itemsFragment.getItems();
        int tagId = itemsFragment.getTagId();
        int feedId = itemsFragment.getFeedId();
        activity.markItemsAsRead(tagId, feedId, items, true, true);
    }

    private void markVisibleAsRead() {
        int tagId = itemsFragment.getTagId();
        int feedId = itemsFragment.getFeedId();
        activity.markItemsAsRead(tagId, feedId, itemsFragment.getVisibleItems(), false, true);
    }

    void markPageAsRead(ArrayList<Article> visibleItems) {
        int tagId = itemsFragment.getTagId();
        int feedId = itemsFragment.getFeedId();
        activity.markItemsAsRead(tagId, feedId, visibleItems, false, false);
    }

    /**
     * Makes the same call as markPageAsRead. MagazineItemListener uses this one after a page load
     * and the other after a swipe.
     */
    void markPreviousPageAsRead(ArrayList<Article> visibleItems) {
        int tagId = itemsFragment.getTagId();
        int feedId = itemsFragment.getFeedId();
        activity.markItemsAsRead(tagId, feedId, visibleItems, false, false);
    }

    /**
     * The content fragment's action mode is finished and the fragment reset before it is hidden.
     * Tags are reloaded here because the callbacks skip reloading them in mode 2.
     */
    private void showListMode() {
        mode = 1;
        contentFragment.finishActionMode();
        contentFragment.reset();
        contentFragment.onHiddenChanged(true);
        itemsFragment.clearItemId();
        tagsFragment.reloadData();
        activity.getFragmentManager().beginTransaction()
                .show(itemsFragment).show(tagsFragment).hide(contentFragment).commit();
        // Unlocking the drawer and restoring the indicator lets Home toggle the drawer again. The
        // menu invalidation then brings back the list actions.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        activity.invalidateOptionsMenu();
    }

    /**
     * The drawer is locked closed and its indicator hidden, so Home appears as up, and
     * handleMenuItem sends it to onBackPressed.
     */
    void showContentMode(boolean update) {
        mode = 2;
        tagsFragment.finishActionMode();
        contentFragment.onHiddenChanged(false);
        activity.getFragmentManager().beginTransaction()
                .hide(itemsFragment).hide(tagsFragment).show(contentFragment).commit();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerToggle.setDrawerIndicatorEnabled(false);

        activity.invalidateOptionsMenu();
    }

    /**
     * The icon is drawn from the stored setting read back after saving. The list and article view
     * are then rebuilt for the new order.
     */
    private void onSortChanged(int sortOrder) {
        AppSettings.setSortBy(sortOrder);
        updateSortIcon(AppSettings.getSortBy());
        itemsFragment.resetAdapter();
        contentFragment.reset();
    }

    /**
     * Flips the stored setting, passes the new value to updateHideReadIcon, and rebuilds the
     * views.
     */
    private void toggleShowReadItems() {
        boolean toggle = !AppSettings.isShowRead();
        AppSettings.setShowRead(toggle);
        updateHideReadIcon(toggle);
        reset();
    }

    /**
     * Rebuilds the item list, refreshes the tags and clears the article view.
     */
    private void reset() {
        itemsFragment.resetAdapter();
        tagsFragment.refresh();
        contentFragment.reset();
    }
}
