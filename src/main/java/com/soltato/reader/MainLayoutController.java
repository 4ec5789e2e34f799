/*
 * Drives the main reader screen, which switches between a grid mode (tag list plus item grid) and
 * a content mode showing one article. onCreate picks a layout from the navigation-bar setting and
 * wires the three fragments and the action-bar buttons to small listener classes. Those listeners
 * call back into this class's package-visible fields and methods. onCreate then either restores a
 * retained SavedState or opens the saved tag and channel. Sync events reload the tag list only in
 * grid mode and pass read-state changes to the grid. The mode field decides what back does and
 * survives configuration changes via onRetainNonConfigurationInstance.
 */
package com.soltato.reader;

import android.app.FragmentManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.widget.CollapsibleFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainLayoutController extends BaseScreen {

    // Grid with tags is shown
    private static final int MODE_GRID = 1;
    // Article content is shown
    private static final int MODE_CONTENT = 2;

    /**
     * The selection and toggle listeners collapse or toggle this frame and update
     * expandIndicator's selected state at the same time.
     */
    CollapsibleFrameLayout tagsFrame;
    View expandIndicator;

    /**
     * Package-visible so that the listener classes can reach the grid and content fragments
     * directly.
     */
    GridItemsFragment gridItemsFragment;
    ContentFragment contentFragment;

    private TagsFragment tagsFragment;
    private View progressView;
    private ImageButton refreshButton;
    private ImageButton showHideReadButton;
    private ImageButton sortByButton;
    private ImageButton markAsReadButton;
    private ImageButton backButton;

    private IndexChangeListener tagSelectionCallback;
    private ItemListener itemClickCallback;
    private View actionBar;

    private int mode = MODE_GRID;
    private View navigationBar;

    /**
     * One shared listener serves every action-bar and navigation button and tells them apart by
     * view id.
     */
    private View.OnClickListener buttonClickListener = new ActionClickListener(this);

    public MainLayoutController(MainActivity mainActivity) {
        super(mainActivity);

        // Created in the constructor so they exist before onCreate registers them with the
        // fragments.
        tagSelectionCallback = new TagSelectedListener(this);
        itemClickCallback = new ItemSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, which follows
        // below.
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // "Left" picks the grid layout and "Right" the right-hand magazine layout. Any other
        // value, including null, picks the layout without a navigation bar.
        String navPos = AppSettings.getNavigationBarPosition();

        if ("Left".equals(navPos)) {
            activity.setContentView(R.layout.main_grid);
        } else if ("Right".equals(navPos)) {
            activity.setContentView(R.layout.main_magazine_right);
        } else {
            activity.setContentView(R.layout.main_magazine_no_nav);
        }

        // The layout's own action-bar view replaces the system bar in grid mode. showContentMode
        // shows the system bar again.
        activity.getActionBar().hide();

        FragmentManager fm = activity.getFragmentManager();

        tagsFragment = (TagsFragment) fm.findFragmentById(R.id.frag_tags);
        tagsFragment.setSelectionListener(tagSelectionCallback);

        gridItemsFragment = (GridItemsFragment) fm.findFragmentById(R.id.frag_items);
        gridItemsFragment.setSelectionListener(itemClickCallback);

        contentFragment = (ContentFragment) fm.findFragmentById(R.id.frag_content);
        // Content starts hidden, matching mode's initial MODE_GRID.
        fm.beginTransaction().hide(contentFragment).commit();

        tagsFrame = (CollapsibleFrameLayout) activity.findViewById(R.id.tags_frame);
        tagsFrame.setCollapsedWidth(activity.getResources().getDimensionPixelSize(R.dimen.collapsed_tags_size));
        tagsFrame.setExpandedWidth(activity.getResources().getDimensionPixelSize(R.dimen.expanded_tags_size));
        tagsFrame.collapse(false);

        actionBar = activity.findViewById(R.id.action_bar);

        expandIndicator = actionBar.findViewById(R.id.expand_collapse_indicator);

        // A tap on the bar outside its buttons toggles the tag panel, because each button has its
        // own listener.
        actionBar.setOnClickListener(new TagsToggleListener(this));

        refreshButton = (ImageButton) actionBar.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(buttonClickListener);

        progressView = actionBar.findViewById(R.id.progress);

        showHideReadButton = (ImageButton) actionBar.findViewById(R.id.show_hide_read_items);
        showHideReadButton.setOnClickListener(buttonClickListener);
        // The sort and show/hide-read icons reflect the stored settings from the start.
        updateShowReadIcon(AppSettings.isShowRead());

        sortByButton = (ImageButton) actionBar.findViewById(R.id.sort_by);
        sortByButton.setOnClickListener(buttonClickListener);
        updateSortIcon(AppSettings.getSortBy());

        markAsReadButton = (ImageButton) actionBar.findViewById(R.id.mark_as_read);
        markAsReadButton.setOnClickListener(buttonClickListener);

        ImageButton helpButton = (ImageButton) actionBar.findViewById(R.id.help);
        helpButton.setOnClickListener(buttonClickListener);

        ImageButton settingsButton = (ImageButton) actionBar.findViewById(R.id.settings);
        settingsButton.setOnClickListener(buttonClickListener);

        navigationBar = activity.findViewById(R.id.navigation);

        // Only layouts with a navigation bar have back, previous and next buttons. Otherwise
        // backButton stays null, which is why updateBackVisibility tests navigationBar first.
        if (null != navigationBar) {
            backButton = (ImageButton) navigationBar.findViewById(R.id.back);
            backButton.setOnClickListener(buttonClickListener);

            ImageButton prevButton = (ImageButton) navigationBar.findViewById(R.id.prev);
            prevButton.setOnClickListener(buttonClickListener);

            ImageButton nextButton = (ImageButton) navigationBar.findViewById(R.id.next);
            nextButton.setOnClickListener(buttonClickListener);
        }

        // A retained object exists only after a configuration change; otherwise the saved settings
        // drive the first load.
        Object retained = activity.getLastNonConfigurationInstance();

        if (null != retained && retained instanceof SavedState) {
            SavedState state = (SavedState) retained;
            mode = state.mode;

            // Grid mode needs no call here, because the layout and fragments already start in that
            // state.
            if (mode == MODE_CONTENT) {
                showContentMode();
            }

            tagsFragment.restoreState(state.tagsState);
            gridItemsFragment.restoreState(state.gridState);
        } else {
            int tagId = AppSettings.getSelectedTagId();
            int channelId = AppSettings.getSelectedChannelId();

            // On a fresh start, the grid and the tag list both open on the last stored tag and
            // channel.
            gridItemsFragment.setFeed(tagId, channelId);

            tagsFragment.selectAndRefresh(tagId, channelId);
        }
    }

    @Override
    public void onResume() {
        SyncManager syncManager = SyncManager.getInstance();

        // While a sync runs, showProgress swaps the refresh button for the progress view; otherwise
        // refresh restores the button.
        if (syncManager.isSyncing()) {
            showProgress();
        } else {
            hideProgress();
        }

        updateMainIconVisibility();
        updateBackVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is filled only once. A later call with items already present leaves it
        // unchanged.
        if (menu.size() <= 0) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.content_menu, menu);

            // A disabled show_detail_icon preference moves that action into the overflow instead
            // of removing it. Only share is removed outright, and only when that sharing setting
            // is off.
            if (!AppSettings.isPreferenceEnabled("show_detail_icon_star")) {
                menu.findItem(R.id.star).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isUseGoogleReaderShare()) {
                menu.removeItem(R.id.share);
            } else if (!AppSettings.isPreferenceEnabled("show_detail_icon_share")) {
                menu.findItem(R.id.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_keep_unread")) {
                menu.findItem(R.id.keep_unread).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_share_other")) {
                menu.findItem(R.id.share_other).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_mobilize")) {
                menu.findItem(R.id.mobilize).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_view_original")) {
                menu.findItem(R.id.view_original).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_image_gallery")) {
                menu.findItem(R.id.image_gallery).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!AppSettings.isPreferenceEnabled("show_detail_icon_speak")) {
                menu.findItem(R.id.speak).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        // Back is consumed only in content mode, where it returns to the grid. In grid mode it
        // returns false, leaving the press unhandled here.
        if (mode == MODE_CONTENT) {
            showGridMode();

            handled = true;
        }

        return handled;
    }

    @Override
    public void showProgress() {
        refreshButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBatchSynced(int count) {
        // Tag counts are reloaded only in grid mode. showGridMode reloads them when leaving
        // content mode.
        if (mode == MODE_GRID) {
            tagsFragment.reloadData();
        }
    }

    @Override
    public void onNewItemsSynced(int count) {

    }

    @Override
    public void onReadStatesChanged(Set readItems, Set unreadItems) {
        if (mode == MODE_GRID) {
            tagsFragment.reloadData();
        }

        gridItemsFragment.updateReadState(readItems, unreadItems);
    }

    @Override
    public void hideProgress() {
        refreshButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onItemsUpdated(HashSet updatedIds) {
        if (this.mode == MODE_GRID) {
            tagsFragment.reloadData();
        }

        // When read items are hidden and auto refresh is on, the grid is rebuilt and the article
        // view cleared. Otherwise the updated ids go to updateReadState, with
        // ReaderConstants.pendingSet as the second set.
        if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
            gridItemsFragment.reload();
            contentFragment.reset();
        } else {
            gridItemsFragment.updateReadState(updatedIds, ReaderConstants.pendingSet);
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
            gridItemsFragment.reload();
        } else {
            gridItemsFragment.refresh();
        }
    }

    @Override
    public void showSelection(int tagId, int feedId, int itemId) {
        tagsFragment.setSelection(tagId, feedId);
        // As in the other layouts, an item id of 0 or less shows the tag's or feed's items.
        if (itemId > 0) {
            gridItemsFragment.selectItem(tagId, feedId, itemId);
        } else {
            gridItemsFragment.setFeed(tagId, feedId);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Captures the mode plus each fragment's own state. onCreate reads this back through
        // getLastNonConfigurationInstance.
        SavedState state = new SavedState();
        state.mode = this.mode;
        state.tagsState = tagsFragment.saveState();
        state.gridState = gridItemsFragment.saveState();

        return state;
    }

    void handleMarkAsRead(View v) {
        int action = AppSettings.getMarkAllAsReadBehaviour();

        // The setting chooses between a prompt menu anchored on the button, marking every loaded
        // item, or marking only the visible ones. Any other value does nothing.
        if (action == ReaderConstants.MARK_AS_READ_PROMPT) {
            showPopupMenu(R.menu.mark_as_read_menu, v);
        } else if (action == ReaderConstants.MARK_AS_READ_ALL) {
            markAllAsRead();
        } else if (action == ReaderConstants.MARK_AS_READ_VISIBLE) {
            markVisibleAsRead();
        }
    }

    private void markAllAsRead() {
        int tagId = gridItemsFragment.getTagId();
        int feedId = gridItemsFragment.getFeedId();
        ArrayList<Article> allItems = gridItemsFragment.getItems();

        // Passes all loaded items with the first flag true. The visible and previous variants pass
        // false there.
        activity.markItemsAsRead(tagId, feedId, allItems, true, true);
    }

    private void markVisibleAsRead() {
        int tagId = gridItemsFragment.getTagId();
        int feedId = gridItemsFragment.getFeedId();
        ArrayList<Article> visibleItems = gridItemsFragment.getVisibleItems();

        activity.markItemsAsRead(tagId, feedId, visibleItems, false, true);
    }

    private void markPreviousAsRead() {
        int tagId = gridItemsFragment.getTagId();
        int feedId = gridItemsFragment.getFeedId();
        ArrayList<Article> allItems = gridItemsFragment.getItems();
        ArrayList<Article> visibleItems = gridItemsFragment.getVisibleItems();

        // When nothing is visible, nothing is marked.
        if (visibleItems.size() > 0) {
            ArrayList<Article> previousItems = new ArrayList<Article>();
            Article lastVisible = visibleItems.get(visibleItems.size() - 1);

            // Collects unread items in list order and stops at the first item equal to the last
            // visible one. For example, with items A B C D, C last visible and B already read,
            // only A is marked. If no item matches, every unread item is collected.
            for (Article item : allItems) {
                if (item.equals(lastVisible)) {
                    break;
                }

                if (!item.isRead()) {
                    previousItems.add(item);
                }
            }

            activity.markItemsAsRead(tagId, feedId, previousItems, false, true);
        }
    }

    /**
     * Shows the grid and tags, then clears the article, the grid selection and reloads the tags.
     * The reload is needed because sync events skip tag reloads while in content mode.
     */
    private void showGridMode() {
        mode = MODE_GRID;

        activity.getFragmentManager().beginTransaction()
                .show(gridItemsFragment)
                .show(tagsFragment)
                .hide(contentFragment)
                .commit();

        contentFragment.reset();
        gridItemsFragment.clearSelectedItem();
        tagsFragment.reloadData();

        actionBar.setVisibility(View.VISIBLE);
        activity.getActionBar().hide();

        if (null != navigationBar) {
            navigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used on selection and when restoring retained state. It hides the custom bar, shows the
     * system action bar, and shows the navigation bar if the layout has one.
     */
    final void showContentMode() {
        mode = MODE_CONTENT;

        activity.getFragmentManager().beginTransaction()
                .hide(gridItemsFragment)
                .hide(tagsFragment)
                .show(contentFragment)
                .commit();

        actionBar.setVisibility(View.GONE);
        activity.getActionBar().show();

        if (null != navigationBar) {
            navigationBar.setVisibility(View.VISIBLE);
        }
    }

    private void setSortOrder(int sortOrder) {
        // The icon is drawn from the value read back from settings, not from the argument.
        AppSettings.setSortBy(sortOrder);
        updateSortIcon(AppSettings.getSortBy());

        gridItemsFragment.reload();
        contentFragment.reset();
    }

    /**
     * Flips the stored setting and its icon, then reloads the grid and tags and clears the article
     * view.
     */
    final void toggleShowReadItems() {
        boolean showRead = !AppSettings.isShowRead();
        AppSettings.setShowRead(showRead);
        updateShowReadIcon(showRead);

        reset();
    }

    private void reset() {
        gridItemsFragment.reload();
        tagsFragment.refresh();
        contentFragment.reset();
    }

    private void updateShowReadIcon(boolean showRead) {
        // The icon shows what a press will do: while read items are shown, it displays the hide
        // icon.
        int[] attrs = {showRead ? R.attr.menuIconHideReadItems : R.attr.menuIconShowReadItems};
        // The TypedArray is recycled once the drawable has been read from it.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(attrs);
        showHideReadButton.setImageDrawable(ta.getDrawable(0));
        ta.recycle();
    }

    private void updateSortIcon(int sortBy) {
        // Newest and oldest map to their own icons, and any other value falls back to the magic
        // icon.
        int[] attrs = {
                sortBy == ReaderConstants.SORT_BY_NEWEST ? R.attr.menuIconSortByNewest :
                        sortBy == ReaderConstants.SORT_BY_OLDEST ? R.attr.menuIconSortByOldest :
                                R.attr.menuIconSortByMagic
        };

        TypedArray ta = activity.getTheme().obtainStyledAttributes(attrs);
        sortByButton.setImageDrawable(ta.getDrawable(0));
        ta.recycle();
    }

    private void updateMainIconVisibility() {
        showHideReadButton.setVisibility(AppSettings.isPreferenceEnabled("show_main_icon_show_hide_read") ? View.VISIBLE : View.GONE);
        sortByButton.setVisibility(AppSettings.isPreferenceEnabled("show_main_icon_sort_by") ? View.VISIBLE : View.GONE);
        markAsReadButton.setVisibility(AppSettings.isPreferenceEnabled("show_main_icon_mark_as_read") ? View.VISIBLE : View.GONE);
    }

    private void updateBackVisibility() {
        if (null != navigationBar) {
            backButton.setVisibility(AppSettings.isPreferenceEnabled("show_detail_icon_back") ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean onPopupItemSelected(MenuItem item) {
        // Serves both the sort menu and the mark-as-read menu opened by showPopupMenu. It always
        // reports the item as handled, even for ids it does not know.
        switch (item.getItemId()) {
            case R.id.sort_by_newest:
                setSortOrder(ReaderConstants.SORT_BY_NEWEST);
                break;
            case R.id.sort_by_oldest:
                setSortOrder(ReaderConstants.SORT_BY_OLDEST);
                break;
            case R.id.mark_all_as_read:
                markAllAsRead();
                break;
            case R.id.mark_visible_as_read:
                markVisibleAsRead();
                break;
            case R.id.mark_previous_as_read:
                markPreviousAsRead();
                break;
        }

        return true;
    }
}
