/*
 * Runs the phone screen: tags sit in a slide-out drawer, and the item list and article reader sit
 * on two pages of a pager whose swipe is off. The mode field is 1 for list and 2 for reader.
 * showListMode and showReaderMode switch it and, together with it, move the pager, lock or unlock
 * the drawer and rebuild the menu, so mode changes should go through them. Menu ids go through
 * handleOptionsItem. Sync callbacks reload the tag list only in mode 1 but always update the item
 * list. Mode and fragment state cross a configuration change in a RetainedState built by
 * onRetainNonConfigurationInstance and read back in onCreate.
 */
package com.soltato.reader;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Phone layout: tags live in a drawer, and a paged side scroll view sits on page 0 in mode 1
 * (list, set by showListMode) and page 1 in mode 2 (reader, set by showReaderMode).
 */
public class PhoneDrawerController extends BaseMainController {

    /**
     * drawerView is the sliding tag panel inside drawerLayout, and every open, close and
     * isDrawerOpen call here passes it.
     */
    DrawerLayout drawerLayout;
    View drawerView;

    /**
     * Found by id in onCreate. The other methods use them without null checks, so they rely on
     * onCreate having run.
     */
    ItemsFragment itemsFragment;
    ContentFragment contentFragment;
    TagsFragment tagsFragment;

    /**
     * Built in onCreate and also registered as the drawer listener. onPostCreate and
     * onConfigurationChanged forward to it.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Both listeners are built with the controller and handed to the tags and items fragments in
     * onCreate.
     */
    private IndexChangeListener tagsListener = new PhoneTagSelectListener(this);
    private ItemsListener itemsListener = new PhoneItemActionListener(this);
    /**
     * Paged container whose page is moved only by showListMode and showReaderMode, since swipe is
     * disabled in onCreate.
     */
    private ScrollView sideScrollView;

    public PhoneDrawerController(final MainActivity activity) {
        super(activity);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every fragment and view below is looked up in it
        // by id.
        activity.setContentView(R.layout.main_phone2);

        FragmentManager fm = activity.getFragmentManager();

        // The cast below to SidebarTagsFragment requires the layout's frag_tags to be that
        // subclass, or onCreate throws ClassCastException.
        tagsFragment = (TagsFragment) fm.findFragmentById(R.id.frag_tags);
        tagsFragment.setSelectionListener(tagsListener);
        ((SidebarTagsFragment) tagsFragment).clickListener = new SidebarMenuListener(activity);

        itemsFragment = (ItemsFragment) fm.findFragmentById(R.id.frag_items);
        itemsFragment.setCallback(itemsListener);

        contentFragment = (ContentFragment) fm.findFragmentById(R.id.frag_content);

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.sidebar_container);
        drawerLayout.setFocusableInTouchMode(false);
        drawerView = activity.findViewById(R.id.drawer);

        // The toggle is also the drawer listener, so the action bar indicator follows the drawer's
        // open state.
        drawerToggle = new PhoneDrawerToggle(this, activity, drawerLayout,
                R.drawable.ic_drawer_dark, R.string.drawer_open, R.string.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);

        sideScrollView = (ScrollView) activity.findViewById(R.id.scroll_view);
        // Swipe is turned off, so page changes here come from the scrollToPage calls in the mode
        // switches.
        sideScrollView.setDisableSwipe(true);

        // Enabling the home button makes android.R.id.home reach onOptionsItemSelected, where it
        // toggles the drawer or leaves reader mode.
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setHomeButtonEnabled(true);

        // Holds the RetainedState built in onRetainNonConfigurationInstance, if any. When present,
        // mode and fragment state are restored instead of read from preferences.
        final Object instance = activity.getLastNonConfigurationInstance();
        if (instance != null && instance instanceof RetainedState) {
            final RetainedState params = (RetainedState) instance;

            mode = params.mode;
            // Reader mode is reapplied without animation, so the pager jumps to page 1 and the
            // drawer is locked at once.
            if (mode == 2) {
                showReaderMode(false);
            }
            // Both fragments get back the objects their saveState calls produced before the
            // change.
            tagsFragment.restoreState(params.tagsState);
            itemsFragment.restoreState(params.itemsState);
        } else {
            // Without retained state the last tag and channel come from preferences. The items
            // load before the tag list selection is refreshed.
            final int selectedTagId = AppSettings.getSelectedTagId();
            final int selectedChannelId = AppSettings.getSelectedChannelId();
            itemsFragment.setChannel(selectedTagId, selectedChannelId);
            tagsFragment.selectAndRefresh(selectedTagId, selectedChannelId);

            // Only this fresh-start path honours the start-in-subscriptions setting; a restored
            // instance does not reopen the drawer here.
            if (AppSettings.isStartInSubscriptionsView()) {
                drawerLayout.openDrawer(drawerView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a sync runs, the refresh item shows a progress view; otherwise hideProgress() clears
        // it.
        if (SyncManager.getInstance().isSyncing()) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity restores its state so the drawer indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * A false result, from an id handleOptionsItem does not know, tells the framework the item was
     * not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return handleOptionsItem(item.getItemId());
    }

    /**
     * Returns true when it changed the view. In mode 1 it opens a closed drawer, or returns false
     * if it is already open. In mode 2 it switches to list mode. Any other mode returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (mode == 1) {
            if (!drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.openDrawer(drawerView);
            } else {
                // With the drawer already open in list mode, false leaves the back press to the
                // caller.
                return false;
            }
        } else if (mode == 2) {
            showListMode();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void showProgress() {
        // Does nothing while refreshMenuItem is null, as hideProgress does.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
    }

    @Override
    public void onBatchSynced(final int count) {
        // count is not used. The tag list reloads only in mode 1, because in mode 2 the drawer is
        // locked closed and showListMode reloads the tags on the way back.
        if (mode == 1) {
            tagsFragment.reloadData();
        }
    }

    @Override
    public void onNewItemsSynced(int counter) {
        // A zero counter shows the empty state before refresh clears the progress view.
        if (counter == 0) {
            itemsFragment.showEmpty();
        }
        hideProgress();
    }

    @Override
    public void onReadStatesChanged(final Set added, final Set removed) {
        // Tags follow the same mode rule as onBatchSynced, while the item list takes the added and
        // removed sets in either mode.
        if (mode == 1) {
            tagsFragment.reloadData();
        }
        itemsFragment.updateSelection(added, removed);
    }

    @Override
    public void hideProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
    }

    @Override
    public void onItemsUpdated(final HashSet selection) {
        // In mode 2 the tag reload is left to showListMode.
        if (mode == 1)
            tagsFragment.reloadData();

        // With hide-read and auto-refresh both on, the list is rebuilt and the article cleared.
        // Otherwise the selection is applied with an empty removed set.
        if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
            itemsFragment.resetAdapter();
            contentFragment.reset();
        } else {
            itemsFragment.updateSelection(selection, new HashSet());
        }
    }

    @Override
    public void refreshTags() {
        tagsFragment.refresh();
    }

    @Override
    public void reload(final boolean resetItems) {
        tagsFragment.reloadData();
        // The tags reload either way; resetItems resets the items adapter, otherwise it is refreshed.
        if (resetItems) {
            itemsFragment.resetAdapter();
        } else {
            itemsFragment.refresh();
        }
    }

    @Override
    public void showSelection(final int tagId, final int feedId, final int itemId) {
        // The tag list selection is set first in both cases below.
        tagsFragment.setSelection(tagId, feedId);

        // A positive itemId opens reader mode without animation and shows that item. Otherwise
        // tagId and feedId pick the channel.
        if (itemId > 0) {
            showReaderMode(false);
            itemsFragment.showItem(tagId, feedId, itemId);
        } else {
            // Without an item the current mode is kept; list mode is not forced here.
            itemsFragment.setChannel(tagId, feedId);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Captures mode and both fragments' state for onCreate to restore after a configuration
        // change.
        final RetainedState params = new RetainedState();
        params.mode = mode;
        params.tagsState = tagsFragment.saveState();
        params.itemsState = itemsFragment.saveState();
        return params;
    }

    /**
     * Home calls this only in mode 1, where the drawer is unlocked; in mode 2 it is locked closed.
     */
    final void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            drawerLayout.openDrawer(drawerView);
        }
    }

    @Override
    protected void onNavigateNext() {
        // Both navigation hooks hand the step to the item list.
        itemsFragment.selectNext();
    }

    @Override
    protected void onNavigatePrevious() {
        itemsFragment.selectPrevious();
    }

    /**
     * position goes unchanged to MarkPreviousReadListener, which receives the dialog's answer.
     */
    final void confirmMarkPrevious(int position) {
        DensityUtils.showConfirmDialog(activity, R.string.mark_previous_items_as_read_confirmation,
                new MarkPreviousReadListener(this, position));
    }


    /**
     * Returns false for ids it does not handle, true otherwise.
     */
    private boolean handleOptionsItem(int id) {
        switch (id) {
            case android.R.id.home: {
                // Home toggles the drawer in mode 1. In any other mode it goes through
                // onBackPressed, which leaves mode 2 for list mode.
                if (mode == 1) {
                    toggleDrawer();
                } else {
                    onBackPressed();
                }
                break;
            }
            case R.id.settings:
                activity.openSettings();
                break;
            case R.id.show_hide_read_items:
                toggleShowReadItems();
                break;
            case R.id.mark_as_read:
                markItemsAsRead();
                break;
            case R.id.refresh:
                // Starting the sync is left to the activity. onResume shows or hides progress from
                // SyncManager's state.
                activity.startSync();
                break;
            case R.id.help:
                activity.openHelp();
                break;
            // This mode is the item list's display mode held by itemsFragment, not the
            // controller's list or reader mode.
            case R.id.mode:
                toggleDisplayMode();
                break;
            case R.id.sort_by_newest:
                sortItems(ReaderConstants.SORT_NEWEST);
                break;
            case R.id.sort_by_oldest:
                sortItems(ReaderConstants.SORT_OLDEST);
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
                sendFeedback();
                break;
            case R.id.exit:
                // The activity is finished before the application restart is requested.
                activity.finish();
                Application.getInstance().restartApp();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * The action mode is finished and the content reset before the article is hidden. The drawer
     * is then unlocked, its indicator restored, and the menu rebuilt for the new mode.
     */
    final void showListMode() {
        // mode changes before any of the calls below, so code that reads it during them already
        // sees list mode.
        mode = 1;

        contentFragment.finishActionMode();
        contentFragment.reset();
        // true tells the content fragment it is now hidden; showReaderMode passes false.
        contentFragment.onHiddenChanged(true);

        // The checked row is cleared and the tags reloaded, since tag reloads were skipped while
        // in mode 2.
        itemsFragment.clearCheckedItem();
        tagsFragment.reloadData();

        // This is always a smooth scroll back to page 0, with no instant variant as in
        // showReaderMode.
        sideScrollView.smoothScrollToPage(0);

        // Undoes the LOCKED_CLOSED set by showReaderMode so the drawer can be swiped open again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        activity.invalidateOptionsMenu();
    }

    /**
     * Reader mode locks the drawer closed against swipes and hides its indicator. isAnimation
     * picks a smooth or instant scroll to page 1.
     */
    void showReaderMode(final boolean isAnimation) {
        mode = 2;

        // Any action mode in the tag list is ended, as the tags are about to sit behind a locked
        // drawer.
        tagsFragment.finishActionMode();
        contentFragment.onHiddenChanged(false);

        if (isAnimation) {
            sideScrollView.smoothScrollToPage(1);
        } else {
            // Instant jump to page 1, the path taken by the onCreate restore and by showSelection,
            // which both pass false.
            sideScrollView.setDisplayedChild(1);
        }

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(false);
        activity.invalidateOptionsMenu();
    }

    private void toggleDisplayMode() {
        itemsFragment.toggleMode();
        // The icon is read back from itemsFragment after the toggle, so it shows the new mode.
        updateModeIcon(itemsFragment.getMode());
    }

    private void sortItems(int sortOrder) {
        // The sort icon is read back from preferences after the write, then the list is rebuilt
        // and the article cleared.
        AppSettings.setSortBy(sortOrder);
        updateSortIcon(AppSettings.getSortBy());
        itemsFragment.resetAdapter();
        contentFragment.reset();
    }

    private void toggleShowReadItems() {
        // Flips the stored show-read flag; the icon shows the new value and all three fragments
        // are reset.
        boolean showAll = !AppSettings.isShowRead();
        AppSettings.setShowRead(showAll);
        updateHideReadIcon(showAll);
        reset();
    }

    /**
     * Unlike reload, this calls refresh on the tags instead of reloadData and also clears the
     * article.
     */
    private void reset() {
        itemsFragment.resetAdapter();
        tagsFragment.refresh();
        contentFragment.reset();
    }

    private void markItemsAsRead() {
        // Does nothing when the mark-all-as-read behaviour is disabled.
        if (AppSettings.getMarkAllAsReadBehaviour() != ReaderConstants.MARK_AS_READ_DISABLED) {
            // Items, tag and channel are all read from itemsFragment, so the activity acts on what
            // the list currently holds.
            final ArrayList<Article> items = itemsFragment.getItems();
            final int tagId = itemsFragment.getTagId();
            final int channel = itemsFragment.getChannelId();
            activity.markAsReadByBehaviour(tagId, channel, items);
        }
    }

    private void markAllAsRead() {
        final ArrayList<Article> items = itemsFragment.getItems();
        final int tagId = itemsFragment.getTagId();
        final int channel = itemsFragment.getChannelId();
        // Passes every loaded item with true, true; markVisibleAsRead passes a filtered list with
        // false, true.
        activity.markItemsAsRead(tagId, channel, items, true, true);
    }

    private void markVisibleAsRead() {
        final ArrayList<Article> items = itemsFragment.getItems();
        final int tagId = itemsFragment.getTagId();
        final int channel = itemsFragment.getChannelId();

        // A new list is built, so the fragment's own list is not changed.
        final ArrayList<Article> markItems = new ArrayList<>();
        for (Article item : items) {
            // Only items flagged pending are collected.
            if (item.pending) {
                markItems.add(item);
            }
        }

        // An empty list is still passed on when no item is pending.
        activity.markItemsAsRead(tagId, channel, markItems, false, true);
    }
}
