/*
 * Drives the card layout of the main screen: a tags list inside a sliding sidebar, an item list,
 * and a content pane that covers them. The mode field is 1 for the list view, set by showTags, and
 * 2 for the content view, set by showContent. Back handling, sync callbacks and reloads branch on
 * mode. Switching views scales the content view through animateContentTransition, and the listener
 * on that animator finishes the fragment transactions and clears transitionAnimator. Mode and
 * fragment states cross configuration changes through RetainedState.
 */
package com.soltato.reader;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.DensityUtils;
import com.soltato.widget.SlidingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CardMainController extends BaseMainController {

    TagsFragment tagsFragment;
    ContentFragment contentFragment;
    SlidingLayout slidingLayout;
    CardItemsFragment cardItemsFragment;
    /**
     * Null when no transition runs. showContent, showTags and animateContentTransition test it,
     * and each end listener resets it to null.
     */
    AnimatorSet transitionAnimator = null;
    private IndexChangeListener tagsListener = new TagSelectionListener(this);
    private ItemsListener itemsListener = new CardItemListener(this);

    public CardMainController(MainActivity activity) {
        super(activity);
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, which is why this comes
        // first.
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.main_card_phone);

        // get fragments
        FragmentManager fm = activity.getFragmentManager();
        // The fragments come from the inflated layout, so they exist only after setContentView.
        // The cast to SidebarTagsFragment requires the layout to declare that subclass.
        tagsFragment = (TagsFragment)fm.findFragmentById(R.id.frag_tags);
        tagsFragment.setSelectionListener(tagsListener);
        ((SidebarTagsFragment) tagsFragment).clickListener = new SidebarMenuListener(activity);
        tagsFragment.setScrollBarVisible(false);
        cardItemsFragment = (CardItemsFragment)fm.findFragmentById(R.id.frag_items);
        cardItemsFragment.setCallback(itemsListener);
        contentFragment = (ContentFragment)fm.findFragmentById(R.id.frag_content);
        // The content pane starts hidden, so the first screen shows the tags and the item list.
        fm.beginTransaction().hide(contentFragment).commit();

        // create sliding sidebar
        slidingLayout = new SlidingLayout(activity);
        // A view can have only one parent, so the tags view is removed from its layout parent
        // before it is added to the sliding layout, which is then attached to the activity.
        final View tagsView = tagsFragment.getView();
        ViewGroup vg = ((ViewGroup)tagsView.getParent());
        vg.removeView(tagsView);
        slidingLayout.addView(tagsView);
        slidingLayout.attachToActivity(activity);
        slidingLayout.setListener(new SlidingPanelListener(this));

        // restore
        Object retainedState = activity.getLastNonConfigurationInstance();

        // Present only when onRetainNonConfigurationInstance returned a RetainedState before the
        // restart. Mode 2 restores the content view without animation before the fragments get
        // their saved states.
        if (retainedState != null && retainedState instanceof RetainedState) {
            RetainedState params = (RetainedState)retainedState;
            mode = params.mode;

            if (mode == 2) {
                showContent(false);
            }

            // extract fragment state
            tagsFragment.restoreState(params.tagsState);
            cardItemsFragment.restoreState(params.itemsState);
        } else {
            // select default
            int tagId = AppSettings.getSelectedTagId();
            int feedId = AppSettings.getSelectedChannelId();
            cardItemsFragment.setChannel(tagId, feedId);
            tagsFragment.selectAndRefresh(tagId, feedId);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Sync may have started or ended while paused, so the spinner is set from SyncManager on
        // every resume.
        SyncManager sm = SyncManager.getInstance();
        if (sm.isSyncing()) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Removing the mode item from the menu built by super means R.id.mode cannot be chosen in
        // this layout.
        menu.removeItem(R.id.mode);

        return result;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.settings:
                activity.openSettings();
                break;

            case R.id.show_hide_read_items:
                toggleReadItemsVisibility();
                break;

            case R.id.mark_as_read:
                markAllItemsAsRead();
                break;

            case R.id.refresh:
                activity.startSync();
                break;

            case R.id.help:
                activity.openHelp();
                break;

            case R.id.mode:
                cycleViewMode();
                break;

            case R.id.sort_by_newest:
                sortItems(ReaderConstants.SORT_BY_NEWEST);
                break;

            case R.id.sort_by_oldest:
                sortItems(ReaderConstants.SORT_BY_OLDEST);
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

            case R.id.exit:
                activity.finish();
                Application.getInstance().restartApp();
                break;

            default: result = super.onOptionsItemSelected(item); break;
        }

        return result;
    }

    @Override public boolean onBackPressed() {
        boolean result = true;

        // Back first leaves the content view, then closes an open sidebar and drops the up arrow.
        // It returns false only when neither applies, leaving the caller to handle back itself.
        if (mode == 2) {
            showTags();
        } else if (slidingLayout.isOpen()) {
            slidingLayout.close();
            activity.getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            result = false;
        }

        return result;
    }

    @Override public void refreshTags() {
        tagsFragment.refresh();
    }

    @Override public void showProgress() {
        // refreshMenuItem can be null before the menu exists. While syncing, the progress layout
        // replaces the refresh icon.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
        }
    }

    //
    // Interface
    //

    @Override public void onBatchSynced(int count) {
        // Tag data reloads only in list mode. In content mode, TagsRevealAnimListener reloads it
        // after the return animation.
        if (mode == 1) {
            tagsFragment.reloadData();
        }
    }

    @Override public void onNewItemsSynced(int count) {
        // Zero new items shows the empty state in the item list; the spinner stops either way.
        if (count == 0) {
            cardItemsFragment.showEmpty();
        }

        hideProgress();
    }

    @Override public void onReadStatesChanged(Set readIds, Set unreadIds) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }

        cardItemsFragment.updateSelection(readIds, unreadIds);
    }

    @Override public void hideProgress() {
        // remove circular progress indicator
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    @Override public void onItemsUpdated(HashSet updated) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }

        // With read items hidden and auto refresh on, updated items may have to leave the list, so
        // the list and content are rebuilt. Otherwise only the updated ids are marked again, with
        // ReaderConstants.pendingSet as the second set.
        if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
            cardItemsFragment.resetAdapter();
            contentFragment.reset();
        } else {
            cardItemsFragment.updateSelection(updated, ReaderConstants.pendingSet);
        }
    }

    /**
     * Sets mode 2. When animating, the transition starts only if the tags are visible and no
     * animation is running, so a repeated call does nothing. Without animation, the tags and item
     * list are hidden and content is shown in one transaction.
     */
    public void showContent(boolean animate) {
        mode = 2;

        tagsFragment.finishActionMode();
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);

        if (animate) {
            boolean doTransition = !tagsFragment.isHidden() && transitionAnimator == null;

            if (doTransition) {
                animateContentTransition();
            }
        } else {
            activity.getFragmentManager()
                .beginTransaction()
                .hide(tagsFragment)
                .hide(cardItemsFragment)
                .show(contentFragment)
                .commit();
        }
    }

    /**
     * Sets mode 1 and keeps the up arrow while the sidebar is open. It animates back only if the
     * tags are hidden or a transition is running, and returns whether it did.
     */
    public boolean showTags() {
        mode = 1;

        contentFragment.finishActionMode();

        ActionBar actionBar = activity.getActionBar();
        if (!slidingLayout.isOpen()) {
            actionBar.setDisplayHomeAsUpEnabled(false);

        }

        boolean doTransition = tagsFragment.isHidden() || transitionAnimator != null;

        if (doTransition) {
            animateContentTransition();
        }

        return doTransition;
    }

    /**
     * A positive articleId opens that article directly in the content view. Zero or less loads the
     * channel into the item list and closes the sidebar.
     */
    @Override public void showSelection(int tagId, int feedId, int articleId) {
        tagsFragment.setSelection(tagId, feedId);
        if (articleId > 0) {
            showContent(false);
            cardItemsFragment.showItem(tagId, feedId, articleId);
        } else {
            cardItemsFragment.setChannel(tagId, feedId);
            slidingLayout.close();
        }
    }

    @Override public void reload(boolean resetItems) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }

        // The adapter is cleared on a reset and refreshed otherwise.
        if (resetItems) {
            cardItemsFragment.resetAdapter();
        } else {
            cardItemsFragment.refresh();
        }
    }

    //
    // Activity
    //

    @Override public Object onRetainNonConfigurationInstance() {
        // Read back in onCreate through getLastNonConfigurationInstance. mode, tagsState and itemsState
        // must match the fields read there.
        RetainedState params = new RetainedState();
        params.mode = mode;
        params.tagsState = tagsFragment.saveState();
        params.itemsState = cardItemsFragment.saveState();

        return params;
    }

    @Override protected void onNavigateNext() {
        cardItemsFragment.selectNext();
    }

    @Override protected void onNavigatePrevious() {
        cardItemsFragment.selectPrevious();
    }

    //
    // Private
    //

    private void cycleViewMode() {
        cardItemsFragment.toggleMode();
        updateModeIcon(cardItemsFragment.getMode());
    }

    private void sortItems(int order) {
        // write sort order
        AppSettings.setSortBy(order);

        updateSortIcon(order);

        cardItemsFragment.resetAdapter();
        contentFragment.reset();
    }

    private void toggleReadItemsVisibility() {
        // Flips the show-read setting, updates its icon, and then rebuilds the item list, tags and
        // content through reset.
        boolean newVal = !AppSettings.isShowRead();
        AppSettings.setShowRead(newVal);

        updateHideReadIcon(newVal);
        reset();
    }

    private void reset() {
        cardItemsFragment.resetAdapter();
        tagsFragment.refresh();
        contentFragment.reset();
    }

    private void animateContentTransition() {
        FragmentManager fm = activity.getFragmentManager();

        // This is tested before the cancel, because cancel() ends the old animator and its end
        // listener sets transitionAnimator to null. True means shrink the content and reveal the
        // tags; false means grow the content.
        boolean doTransition = tagsFragment.isHidden() || transitionAnimator != null;

        // cancel any ongoing animation
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
        }

        AnimatorSet as = new AnimatorSet();

        // Only end values are given, so each run starts from the view's current scale. For
        // example, a reveal cancelled at 0.4 and then reversed animates from 0.4 to 0.
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat(
                "scaleX", doTransition ? 0.0f : 1.0f
        );
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat(
                "scaleY", doTransition ? 0.0f : 1.0f
        );

        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(contentFragment.getView(), sx, sy);

        // Collapsing clears the checked item and shows the tags and item list before the
        // animation, so they are visible under the shrinking content. TagsRevealAnimListener hides
        // the content at the end.
        if (doTransition) {
            cardItemsFragment.clearCheckedItem();
            fm.beginTransaction().show(tagsFragment).show(cardItemsFragment).commit();
            as.addListener(new TagsRevealAnimListener(this, fm));
        } else {
            fm.beginTransaction().show(contentFragment).commit();
            as.addListener(new ContentRevealAnimListener(this, fm));
        }

        as.play(obj);
        as.start();

        // Stored after start so that the next call can cancel it.
        transitionAnimator = as;
    }

    private void markAllItemsAsRead() {
        int readMode = AppSettings.getMarkAllAsReadBehaviour();

        // nothing to do in case of mark none option
        if (readMode != ReaderConstants.MARK_ALL_AS_READ_NONE) {
            ArrayList items = cardItemsFragment.getItems();
            int tagId = cardItemsFragment.getTagId();
            int feedId = cardItemsFragment.getChannelId();

            activity.markAsReadByBehaviour(tagId, feedId, items);
        }
    }

    private void markAllAsRead() {
        ArrayList items = cardItemsFragment.getItems();
        int tagId = cardItemsFragment.getTagId();
        int feedId = cardItemsFragment.getChannelId();

        activity.markItemsAsRead(tagId, feedId, items, true, true);
    }

    private void markVisibleAsRead() {
        ArrayList allItems = cardItemsFragment.getItems();
        int tagId = cardItemsFragment.getTagId();
        int feedId = cardItemsFragment.getChannelId();

        ArrayList items = new ArrayList();

        // Collects only articles whose pending flag is set. An empty result is still passed on.
        for (Article article : (ArrayList<Article>)allItems) {
            if (article.pending) {
                items.add(article);
            }
        }

        activity.markItemsAsRead(tagId, feedId, items, false, true);
    }

    /**
     * Called from CardItemListener on a long press. MarkPreviousReadDialogListener receives the
     * pressed position.
     */
    final void confirmMarkPreviousAsRead(int position) {
        DialogInterface.OnClickListener listener =
                new MarkPreviousReadDialogListener(this, position)
        ;

        DensityUtils.showConfirmDialog(
                activity, R.string.mark_previous_items_as_read_confirmation, listener
        );
    }
}
