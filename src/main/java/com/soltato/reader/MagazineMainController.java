/*
 * Drives the magazine phone layout, a three-page side scroll view with mode 1 for browsing the
 * list and mode 2 for reading. onCreate looks up the three fragments, attaches the listeners, and
 * then restores either retained state or the stored selection. Sync, menu and back events then
 * change the mode, the page and the fragments. The mode, the page and the fragment fields are
 * shared with the listener classes, which call showReaderMode and the page-marking methods.
 */
package com.soltato.reader;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MagazineMainController extends BaseMainController {

    TagsFragment tagsFragment;
    MagazineItemsFragment magazineItemsFragment;
    ContentFragment contentFragment;

    /**
     * Built with this controller at construction and handed to the items fragment in onCreate.
     */
    private MagazineFragmentListener fragmentListener = new MagazineItemActionListener(this);

    ScrollView sideScrollView;
    /**
     * Built with this controller and handed to the tags fragment in onCreate.
     */
    private IndexChangeListener tagsListener = new MagazineTagSelectListener(this);

    public MagazineMainController(final MainActivity activity) {
        super(activity);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the fragments and the side bar are looked up by id
        // from it below.
        activity.setContentView(R.layout.main_magazine_phone);

        FragmentManager fm = activity.getFragmentManager();

        tagsFragment = (TagsFragment) fm.findFragmentById(R.id.frag_tags);
        tagsFragment.setSelectionListener(tagsListener);

        magazineItemsFragment = (MagazineItemsFragment) fm.findFragmentById(R.id.frag_items);
        magazineItemsFragment.setListener(fragmentListener);

        contentFragment = (ContentFragment) fm.findFragmentById(R.id.frag_content);

        sideScrollView = (ScrollView) activity.findViewById(R.id.side_bar_container);
        sideScrollView.setDisableSwipe(true);
        sideScrollView.setOnChildSelectedListener(new MagazineSideBarListener(this));

        // Retained state from a configuration change restores the page, mode and fragment states.
        // Without it, the stored tag and channel are read from AppSettings.
        final Object instance = activity.getLastNonConfigurationInstance();
        if (instance != null && instance instanceof RetainedState) {
            final RetainedState params = (RetainedState) instance;

            sideScrollView.setDisplayedChild(params.page);
            mode = params.mode;
            // Mode 2 re-enters reader mode without animation, which sets page 2 and rebuilds the
            // menu.
            if (mode == 2) {
                showReaderMode(false);
            }
            tagsFragment.restoreState(params.tagsState);
            magazineItemsFragment.restoreState(params.itemsState);
        } else {
            final int selectedTagId = AppSettings.getSelectedTagId();
            final int selectedChannelId = AppSettings.getSelectedChannelId();
            // Both fragments get the same stored tag and channel ids, so the list and the tag
            // selection agree.
            magazineItemsFragment.resetTo(selectedTagId, selectedChannelId);
            tagsFragment.selectAndRefresh(selectedTagId, selectedChannelId);
            // The starting page is 0 when the subscriptions view setting is on, and page 1
            // otherwise.
            if (AppSettings.isStartInSubscriptionsView()) {
                sideScrollView.setDisplayedChild(0);
            } else {
                sideScrollView.setDisplayedChild(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Progress is set again from SyncManager on each resume, so it follows a sync that started
        // or ended meanwhile.
        if (SyncManager.getInstance().isSyncing()) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean value = super.onCreateOptionsMenu(menu);
        // The mode item is removed from the menu the base class built, while the base class result
        // is still returned.
        menu.removeItem(R.id.mode);
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Ids handled here return true, and any other id returns the base class result.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home goes through onBackPressed: from page 1 in mode 1 it scrolls to page
                // 0, in mode 2 it switches to list mode.
                onBackPressed();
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
                activity.startSync();
                break;
            case R.id.help:
                activity.openHelp();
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
                activity.finish();
                // Exit finishes the activity and then asks the Application to restart the app.
                Application.getInstance().restartApp();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press is consumed. In mode 1 on page 1 it scrolls to page 0, and
        // on any other page it returns false so the activity handles it. Mode 2 always returns to
        // list mode, and any other mode returns false.
        if (mode == 1) {
            if (sideScrollView.getDisplayedChild() == 1) {
                sideScrollView.smoothScrollToPage(0);
            } else {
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
        // Nothing happens while refreshMenuItem is null.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
    }

    @Override
    public void onBatchSynced(int count) {
        // Tag data is reloaded only in mode 1.
        if (mode == 1) {
            tagsFragment.reloadData();
        }
    }

    @Override
    public void onNewItemsSynced(int counter) {
        hideProgress();
    }

    @Override
    public void onReadStatesChanged(final Set added, final Set removed) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }
        // Read-state changes reach the items fragment in every mode, while the tags reload only in
        // mode 1.
        magazineItemsFragment.applyReadStates(added, removed);
    }

    @Override
    public void hideProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
    }

    @Override
    public void onItemsUpdated(final HashSet selection) {
        if (mode == 1)
            tagsFragment.reloadData();

        // With read items hidden and auto-refresh on, the list is rebuilt and the content cleared.
        // Otherwise the selection is applied in place as added read states, with
        // ReaderConstants.pendingSet as the removed set.
        if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
            magazineItemsFragment.resetAdapter();
            contentFragment.reset();
        } else {
            magazineItemsFragment.applyReadStates(selection, ReaderConstants.pendingSet);
        }
    }

    @Override
    public void refreshTags() {
        tagsFragment.refresh();
    }

    @Override
    public void reload(final boolean resetItems) {
        tagsFragment.reloadData();
        // When resetItems is true the adapter is rebuilt, and otherwise the list is refreshed.
        // Tags reload in both cases.
        if (resetItems) {
            magazineItemsFragment.resetAdapter();
        } else {
            magazineItemsFragment.refresh();
        }
    }

    @Override
    public void showSelection(final int tagId, final int feedId, final int itemId) {
        tagsFragment.setSelection(tagId, feedId);

        // A positive itemId opens reader mode without animation and shows that item. Otherwise
        // tagId and feedId pick the channel.
        if (itemId > 0) {
            showReaderMode(false);
            magazineItemsFragment.showItem(tagId, feedId, itemId);
        } else {
            magazineItemsFragment.resetTo(tagId, feedId);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Captures exactly what onCreate restores: the mode, the displayed page and both fragment
        // states.
        final RetainedState params = new RetainedState();
        params.mode = mode;
        params.page = sideScrollView.getDisplayedChild();
        params.tagsState = tagsFragment.saveState();
        params.itemsState = magazineItemsFragment.saveState();
        return params;
    }

    @Override
    protected void onNavigateNext() {
        magazineItemsFragment.selectNext();
    }

    @Override
    protected void onNavigatePrevious() {
        magazineItemsFragment.selectPrevious();
    }

    /**
     * Disabled does nothing. The visible setting passes only visible items through
     * markVisibleAsRead. Any other setting passes all loaded items to markAsReadByBehaviour.
     */
    private void markItemsAsRead() {
        if (AppSettings.getMarkAllAsReadBehaviour() != ReaderConstants.MARK_AS_READ_DISABLED) {
            if (AppSettings.getMarkAllAsReadBehaviour() == ReaderConstants.MARK_AS_READ_VISIBLE) {
                markVisibleAsRead();
            } else {
                final ArrayList<Article> items = magazineItemsFragment.getItems();
                final int tag = magazineItemsFragment.getTagId();
                final int feed = magazineItemsFragment.getFeedId();

                activity.markAsReadByBehaviour(tag, feed, items);
            }
        }
    }

    /**
     * Passes every loaded item with both flags true. markVisibleAsRead passes false for the first
     * flag, and the page methods pass false for both.
     */
    private void markAllAsRead() {
        final ArrayList<Article> items = magazineItemsFragment.getItems();
        final int tag = magazineItemsFragment.getTagId();
        final int feed = magazineItemsFragment.getFeedId();
        activity.markItemsAsRead(tag, feed, items, true, true);
    }

    private void markVisibleAsRead() {
        final int tag = magazineItemsFragment.getTagId();
        final int feed = magazineItemsFragment.getFeedId();
        activity.markItemsAsRead(tag, feed, magazineItemsFragment.getVisibleItems(), false, true);
    }

    void markPageAsRead(ArrayList<Article> items) {
        final int tag = magazineItemsFragment.getTagId();
        final int feed = magazineItemsFragment.getFeedId();
        activity.markItemsAsRead(tag, feed, items, false, false);
    }

    /**
     * Same arguments as markPageAsRead, called when a page of items has loaded.
     */
    void markPreviousPageAsRead(ArrayList<Article> items) {
        final int tag = magazineItemsFragment.getTagId();
        final int feed = magazineItemsFragment.getFeedId();

        activity.markItemsAsRead(tag, feed, items, false, false);
    }

    /**
     * Leaves reader mode. It ends the content action mode, clears and hides the content, drops the
     * selected item id, reloads the tags and scrolls to page 1. Invalidating the menu rebuilds it
     * for mode 1.
     */
    private void showListMode() {
        mode = 1;

        contentFragment.finishActionMode();
        contentFragment.reset();
        contentFragment.onHiddenChanged(true);

        magazineItemsFragment.clearItemId();
        tagsFragment.reloadData();

        sideScrollView.smoothScrollToPage(1);
        activity.invalidateOptionsMenu();
    }

    /**
     * The mode is set before the menu is invalidated below, so the rebuilt menu sees mode 2.
     * isAnimation picks a smooth scroll or an instant switch to page 2.
     */
    void showReaderMode(final boolean isAnimation) {
        mode = 2;

        tagsFragment.finishActionMode();
        contentFragment.onHiddenChanged(false);

        if (isAnimation) {
            sideScrollView.smoothScrollToPage(2);
        } else {
            sideScrollView.setDisplayedChild(2);
        }

        activity.invalidateOptionsMenu();
    }

    private void sortItems(int sortOrder) {
        // The icon uses the sort order read back from AppSettings. The list is rebuilt and the
        // content cleared afterwards.
        AppSettings.setSortBy(sortOrder);
        updateSortIcon(AppSettings.getSortBy());
        magazineItemsFragment.resetAdapter();
        contentFragment.reset();
    }

    private void toggleShowReadItems() {
        // Flips the stored show-read flag, then updates the icon and resets the list, the tags and
        // the content to match.
        boolean showAll = !AppSettings.isShowRead();
        AppSettings.setShowRead(showAll);
        updateHideReadIcon(showAll);
        reset();
    }

    private void reset() {
        magazineItemsFragment.resetAdapter();
        tagsFragment.refresh();
        contentFragment.reset();
    }
}
