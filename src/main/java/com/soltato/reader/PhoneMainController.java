/*
 * Drives the phone layout of the main screen: a two-page side bar container, the tags and item
 * fragments, and a content fragment shown once the side bar slides away. The mode field is 1 for
 * the list view, set by showTags, and 2 for the content view, set by showContent. Back handling,
 * sync callbacks and reloads branch on mode. animateContentTransition slides the container's x and
 * alpha, and the listener on that animator finishes the fragment swap and clears
 * transitionAnimator. Mode, side bar page and fragment states cross configuration changes through
 * RetainedState.
 */
package com.soltato.reader;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PhoneMainController extends BaseMainController {

    TagsFragment tagsFragment;
    ItemsFragment itemsFragment;
    ContentFragment contentFragment;
    ScrollView sideBarContainer;
    AnimatorSet transitionAnimator = null;
    private IndexChangeListener tagsListener = new BaseTagSelectListener(this);
    private ItemsListener itemsListener = new BaseItemActionListener(this);

    public PhoneMainController(MainActivity activity) {
        super(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.main_phone);

        ActionBar bar = activity.getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setDisplayShowHomeEnabled(true);

        sideBarContainer = (ScrollView)activity.findViewById(R.id.side_bar_container);
        sideBarContainer.setOverscroll(false);
        // SideBarListener keeps the up arrow and title in step with whichever page is shown.
        sideBarContainer.setOnChildSelectedListener(new SideBarListener(this));

        FragmentManager fm = activity.getFragmentManager();
        tagsFragment = (TagsFragment)fm.findFragmentById(R.id.frag_tags);
        tagsFragment.setSelectionListener(tagsListener);
        itemsFragment = (ItemsFragment)fm.findFragmentById(R.id.frag_items);
        itemsFragment.setCallback(itemsListener);
        contentFragment = (ContentFragment)fm.findFragmentById(R.id.frag_content);
        // Content starts hidden, so the first screen shows the side bar.
        fm.beginTransaction().hide(contentFragment).commit();

        // restore
        Object retainedState = activity.getLastNonConfigurationInstance();

        // Restores the side bar page, then the mode. Mode 2 moves the side bar off screen without
        // animation before the fragment states are restored.
        if (retainedState != null && retainedState instanceof RetainedState) {
            RetainedState params = (RetainedState)retainedState;
            sideBarContainer.setDisplayedChild(params.page);
            mode = params.mode;

            if (mode == 2) {
                showContent(false);
            }

            // extract fragment state
            tagsFragment.restoreState(params.tagsState);
            itemsFragment.restoreState(params.itemsState);
        } else {
            // select default
            int tagId = AppSettings.getSelectedTagId();
            int feedId = AppSettings.getSelectedChannelId();
            itemsFragment.setChannel(tagId, feedId);
            tagsFragment.selectAndRefresh(tagId, feedId);

            // With no retained state, the start-in-subscriptions setting picks page 0; otherwise
            // page 1 opens.
            if (AppSettings.isStartInSubscriptionsView()) {
                sideBarContainer.setDisplayedChild(0);
            } else {
                sideBarContainer.setDisplayedChild(1);
            }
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

    /**
     * Returns true for each id handled here, feedback included. Unknown ids fall through to the
     * base class result.
     */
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

            case R.id.feedback:
                sendFeedback();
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

        // Back leaves the content view first, then scrolls from page 1 to page 0 and drops the up
        // arrow. It returns false in list mode on page 0.
        if (mode == 2) {
            showTags();
        } else if (sideBarContainer.getDisplayedChild() == 1) {
            sideBarContainer.smoothScrollToPage(0);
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
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.action_bar_indeterminate_progress);
        }
    }

    //
    // Interface
    //

    @Override public void onBatchSynced(int count) {
        // Tag data reloads only in list mode. After a return to the list, SideBarShowAnimListener
        // reloads it.
        if (mode == 1) {
            tagsFragment.reloadData();
        }
    }

    @Override public void onNewItemsSynced(int count) {
        // Zero new items shows the empty state; the spinner stops either way.
        if (count == 0) {
            itemsFragment.showEmpty();
        }

        hideProgress();
    }

    @Override public void onReadStatesChanged(Set readIds, Set unreadIds) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }

        itemsFragment.updateSelection(readIds, unreadIds);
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
        // the list and content are rebuilt. Otherwise only the updated ids are marked again.
        if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
            itemsFragment.resetAdapter();
            contentFragment.reset();
        } else {
            itemsFragment.updateSelection(updated, ReaderConstants.pendingSet);
        }
    }

    /**
     * Sets mode 2. When animating, the slide starts only if the tags are visible and no animation
     * runs. Without animation, the side bar jumps to minus the display width (x = -1080 on a
     * 1080-pixel display) and content replaces the tags at once.
     */
    public void showContent(boolean revealAnim) {
        mode = 2;

        tagsFragment.finishActionMode();
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);

        if (revealAnim) {
            boolean doTransition = !tagsFragment.isHidden() && transitionAnimator == null;

            if (doTransition) {
                animateContentTransition();
            }
        } else {
            sideBarContainer.setX(-activity.getWindowManager().getDefaultDisplay().getWidth());
            activity
                .getFragmentManager()
                .beginTransaction()
                .hide(tagsFragment)
                .show(contentFragment)
                .commit()
            ;
        }
    }

    /**
     * Sets mode 1. The up arrow is cleared only on page 0, because page 1 keeps it. It animates
     * back if the tags are hidden or a slide is running, and returns whether it did.
     */
    public boolean showTags() {
        mode = 1;

        contentFragment.finishActionMode();

        ActionBar bar = activity.getActionBar();
        if (sideBarContainer.getDisplayedChild() == 0) {
            bar.setDisplayHomeAsUpEnabled(false);
        }

        boolean doTransition = tagsFragment.isHidden() || transitionAnimator != null;

        if (doTransition) {
            animateContentTransition();
        }

        return doTransition;
    }

    /**
     * A positive articleId opens that article in the content view. Otherwise the channel is loaded
     * and the side bar turns to page 1.
     */
    @Override public void showSelection(int tagId, int feedId, int articleId) {
        tagsFragment.setSelection(tagId, feedId);
        if (articleId > 0) {
            showContent(false);
            itemsFragment.showItem(tagId, feedId, articleId);
        } else {
            itemsFragment.setChannel(tagId, feedId);
            sideBarContainer.setDisplayedChild(1);
        }
    }

    @Override public void reload(boolean resetItems) {
        if (mode == 1) {
            tagsFragment.reloadData();
        }

        if (resetItems) {
            itemsFragment.resetAdapter();
        } else {
            itemsFragment.refresh();
        }
    }

    //
    // Activity
    //

    @Override public Object onRetainNonConfigurationInstance() {
        RetainedState params = new RetainedState();
        params.mode = mode;
        // The side bar page must be saved here; onCreate restores it from page.
        params.page = sideBarContainer.getDisplayedChild();
        params.tagsState = tagsFragment.saveState();
        params.itemsState = itemsFragment.saveState();

        return params;
    }

    @Override protected void onNavigateNext() {
        itemsFragment.selectNext();
    }

    @Override protected void onNavigatePrevious() {
        itemsFragment.selectPrevious();
    }

    //
    // Private
    //

    private void cycleViewMode() {
        itemsFragment.toggleMode();
        updateModeIcon(itemsFragment.getMode());
    }

    private void sortItems(int order) {
        // write sort order
        AppSettings.setSortBy(order);

        updateSortIcon(order);

        itemsFragment.resetAdapter();
        contentFragment.reset();
    }

    private void toggleReadItemsVisibility() {
        boolean newVal = !AppSettings.isShowRead();
        AppSettings.setShowRead(newVal);

        updateHideReadIcon(newVal);
        reset();
    }

    private void reset() {
        itemsFragment.resetAdapter();
        tagsFragment.refresh();
        contentFragment.reset();
    }

    private void animateContentTransition() {
        FragmentManager fm = activity.getFragmentManager();

        // This is tested before the cancel, because cancelling ends the old animator and its end
        // listener sets transitionAnimator to null. True slides the side bar in; false slides it
        // out.
        boolean doTransition = tagsFragment.isHidden() || transitionAnimator != null;

        // cancel any ongoing animation
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
        }

        AnimatorSet as = new AnimatorSet();

        // Sliding out moves x toward minus one display width and alpha toward 0: on a 1080-pixel
        // display, x goes to -1080. Sliding in moves toward x = 0 and alpha 1. Each run starts
        // from the current values, so a reversed slide continues from where it stopped.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("x", doTransition ? 0.0f : -width);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", doTransition ? 1.0f : 0.0f);

        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(sideBarContainer, x, alpha);

        // Sliding in clears the checked item and swaps content for tags before the motion. Sliding
        // out leaves the fragments alone until SideBarHideAnimListener swaps them at the end,
        // unless the slide was cancelled.
        if (doTransition) {
            itemsFragment.clearCheckedItem();
            fm.beginTransaction().show(tagsFragment).hide(contentFragment).commit();
            as.addListener(new SideBarShowAnimListener(this));
        } else {
            as.addListener(new SideBarHideAnimListener(this, fm));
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
            ArrayList items = itemsFragment.getItems();
            int tagId = itemsFragment.getTagId();
            int feedId = itemsFragment.getChannelId();

            activity.markAsReadByBehaviour(tagId, feedId, items);
        }
    }

    private void markAllAsRead() {
        ArrayList items = itemsFragment.getItems();
        int tagId = itemsFragment.getTagId();
        int feedId = itemsFragment.getChannelId();

        activity.markItemsAsRead(tagId, feedId, items, true, true);
    }

    private void markVisibleAsRead() {
        ArrayList allItems = itemsFragment.getItems();
        int tagId = itemsFragment.getTagId();
        int feedId = itemsFragment.getChannelId();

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
     * The confirmation dialog's listener is built with the pressed position.
     */
    final void confirmMarkPreviousAsRead(int position) {
        DialogInterface.OnClickListener listener =
                new PreviousItemsConfirmListener(this, position)
        ;

        DensityUtils.showConfirmDialog(
                activity, R.string.mark_previous_items_as_read_confirmation, listener
        );
    }
}
