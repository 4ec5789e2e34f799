/*
 * Drives the main reader screen, which has two layouts: the tags and items lists (mode 1), and an
 * item detail view where a narrowed items list sits beside the content pane (mode 2). It finds the
 * three fragments in the inflated layout, wires their callbacks, and routes menu actions, key
 * events and sync notifications to them, reloading tag data only while in mode 1. enterDetailMode
 * and exitDetailMode set the mode and may start animateLayoutSwitch; that method's listeners
 * finish the fragment changes and clear animatorSet when the animation ends. The menu item fields
 * are filled only by onCreateOptionsMenu, and the icon helpers rely on them.
 */
package com.soltato.reader;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.soltato.reader.model.Article;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainController extends BaseScreen {
	ContentFragment contentFragment;
	ItemsFragment itemsFragment;
	TagsFragment tagsFragment;
	private MenuItem markAsReadItem;
	private MenuItem showHideReadItem;
	private MenuItem sortByItem;
	private MenuItem modeItem;
	private MenuItem refreshItem;
	/**
	 * Non-null while a layout switch animation runs. The listeners added in animateLayoutSwitch
	 * set it back to null when that run ends or is cancelled, and enter/exit detail mode read it
	 * to decide whether to animate.
	 */
	AnimatorSet animatorSet = null;
	// 1 = tags/items list, 2 = item detail
	int mode = 1;
	/**
	 * Items pane widths in pixels, set in onCreate: the collapsed width is used in detail mode and
	 * the expanded width in the list layout.
	 */
	private int collapsedItemsWidth = 0;
	private int expandedItemsWidth = 0;
	/**
	 * True only when the navigation bar setting is exactly "Left"; animateLayoutSwitch then
	 * offsets the collapsed items pane by the navigation bar width.
	 */
	private boolean navOnLeft;
	private View navigationView;
	/**
	 * Reread on every onResume, so a changed volume-key setting takes effect without recreating
	 * the screen.
	 */
	private boolean keyNavEnabled = false;
	/**
	 * The refresh item's original action view, kept so that hideProgress and onResume can swap the
	 * progress spinner back out.
	 */
	private View defaultRefreshView;

	public MainController(MainActivity activity) {
		super(activity);
	}

	/**
	 * These callbacks are created once per controller and are handed to the navigation buttons and
	 * to the tags and items fragments in onCreate.
	 */
	private View.OnClickListener navClickListener = new ToolbarClickListener(this);
	private IndexChangeListener tagsCallback = new MainTagSelectListener(this);
	private ItemsListener itemsCallback = new ItemListListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int display_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		Resources r = activity.getResources();

		collapsedItemsWidth = r.getDimensionPixelSize(R.dimen.items_size);
		// Example: a display 1280 px wide with a 320 px items_margin_left gives an expanded items
		// pane 960 px wide.
		expandedItemsWidth = display_width - r.getDimensionPixelSize(R.dimen.items_margin_left);

		// Any value other than "Left" or "Right", null included, selects the layout without a
		// navigation bar.
		String navBarPosition = AppSettings.getNavigationBarPosition();
		navOnLeft = "Left".equals(navBarPosition);
		if (navOnLeft) {
			activity.setContentView(R.layout.main);
		} else if ("Right".equals(navBarPosition)) {
			activity.setContentView(R.layout.main_right);
		} else {
			activity.setContentView(R.layout.main_no_nav);
		}

		ActionBar actionBar = activity.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowHomeEnabled(true);

		FragmentManager fm = activity.getFragmentManager();
		tagsFragment = (TagsFragment) fm.findFragmentById(R.id.frag_tags);
		tagsFragment.setSelectionListener(tagsCallback);

		itemsFragment = (ItemsFragment) fm.findFragmentById(R.id.frag_items);
		itemsFragment.setCallback(itemsCallback);

		contentFragment = (ContentFragment) fm.findFragmentById(R.id.frag_content);
		// The content pane starts hidden, so the screen opens in the tags and items layout; only
		// the detail exit listener shows it again.
		fm.beginTransaction().hide(contentFragment).commit();

		navigationView = activity.findViewById(R.id.navigation);

		// The null check covers layouts without a navigation view. The back and mark-as-read
		// buttons become INVISIBLE rather than GONE, so they keep their space, while prev and next
		// are always shown.
		if (navigationView != null) {
			ImageButton button = (ImageButton) navigationView.findViewById(R.id.back);
			button.setOnClickListener(navClickListener);
			button.setVisibility(AppSettings.isPreferenceEnabled("show_detail_icon_back") ? View.VISIBLE : View.INVISIBLE);
			button = (ImageButton) navigationView.findViewById(R.id.prev);
			button.setOnClickListener(navClickListener);
			button = (ImageButton) navigationView.findViewById(R.id.next);
			button.setOnClickListener(navClickListener);
			button = (ImageButton) navigationView.findViewById(R.id.mark_as_read);
			button.setOnClickListener(navClickListener);
			button.setVisibility(AppSettings.isPreferenceEnabled("show_detail_icon_mark_as_read") ? View.VISIBLE : View.INVISIBLE);
		}

		Object state = activity.getLastNonConfigurationInstance();
		// Restores the retained state when the object is a RetainedState. Otherwise the tag and
		// channel come from the saved preferences.
		if (state != null && state instanceof RetainedState) {
			RetainedState ctx = (RetainedState) state;
			mode = ctx.mode;
			// Detail mode is entered before the fragments restore their state. Without retained
			// state, the saved tag and channel are loaded into the items list first and then
			// selected in the tags list.
			if (mode == 2) {
				enterDetailMode(false);
			}
			tagsFragment.restoreState(ctx.tagsState);
			itemsFragment.restoreState(ctx.itemsState);
		} else {
			int tagId = AppSettings.getSelectedTagId();
			int channelId = AppSettings.getSelectedChannelId();

			itemsFragment.setChannel(tagId, channelId);
			tagsFragment.selectAndRefresh(tagId, channelId);
		}
	}

	@Override
	public void onResume() {
		// The menu may not exist on the first resume; once it does, the refresh item shows the
		// spinner while a sync runs and its original view otherwise.
		if (refreshItem != null) {
			if (SyncManager.getInstance().isSyncing()) {
				refreshItem.setActionView(R.layout.action_bar_indeterminate_progress);
			} else {
				if (defaultRefreshView != null) {
					refreshItem.setActionView(defaultRefreshView);
				}
			}
		}

		keyNavEnabled = AppSettings.isUseVolumeKeys();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int showFlags = MenuItem.SHOW_AS_ACTION_ALWAYS;

		// The menu is inflated and configured only while it is empty, so later calls keep the
		// first setup and the cached item fields.
		if (menu.size() <= 0) {
			MenuInflater mi = activity.getMenuInflater();
			mi.inflate(R.menu.main_menu, menu);

			showHideReadItem = menu.findItem(R.id.show_hide_read_items);
			modeItem = menu.findItem(R.id.mode);
			sortByItem = menu.findItem(R.id.sort_by);
			markAsReadItem = menu.findItem(R.id.mark_as_read);
			// With MARK_AS_READ_MENU the mark-as-read item keeps its submenu. With any other value it is
			// emptied and markItemsAsRead acts directly.
			if (AppSettings.getMarkAllAsReadBehaviour() != ReaderConstants.MARK_AS_READ_MENU) {
				SubMenu markAsReadSubMenu = markAsReadItem.getSubMenu();
				markAsReadSubMenu.clear();
			}

			//sync progress
			refreshItem = menu.findItem(R.id.refresh);
			// Saved before any spinner replaces it, so that hideProgress can restore it.
			defaultRefreshView = refreshItem.getActionView();
			if (SyncManager.getInstance().isSyncing()) {
				refreshItem.setActionView(R.layout.action_bar_indeterminate_progress);
			}

			// True only in portrait; every other orientation counts as landscape for the with-text
			// flag below.
			boolean notLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

			// In detail mode, refresh and the main icons drop to if-room so the detail actions get
			// space; otherwise refresh is always shown.
			if (mode == 2) {
				refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				showFlags = MenuItem.SHOW_AS_ACTION_IF_ROOM;
			} else {
                refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// Example: in list mode, landscape with menu text enabled gives ALWAYS | WITH_TEXT for
			// each enabled main icon.
			if (!notLandscape && AppSettings.isShowMenuItemText()) {
				showFlags |= MenuItem.SHOW_AS_ACTION_WITH_TEXT;
			}

			updateShowReadIcon(AppSettings.isShowRead());
			updateModeIcon(mode);
			updateSortIcon(AppSettings.getSortBy());

			// Each main icon whose preference is off moves to the overflow menu; the rest use
			// showFlags.
			if (!AppSettings.isPreferenceEnabled("show_main_icon_show_hide_read")) {
				showHideReadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showHideReadItem.setShowAsAction(showFlags);
			}
			if (!AppSettings.isPreferenceEnabled("show_main_icon_expand_compact")) {
				modeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				modeItem.setShowAsAction(showFlags);
			}
			if (!AppSettings.isPreferenceEnabled("show_main_icon_sort_by")) {
				sortByItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				sortByItem.setShowAsAction(showFlags);
			}
			if (!AppSettings.isPreferenceEnabled("show_main_icon_mark_as_read")) {
				markAsReadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				markAsReadItem.setShowAsAction(showFlags);
			}

			// at most five detail actions are shown in the action bar
			int showDetailIconCount = 0;

			// Star is checked first and sets the count to 1, and each later enabled icon adds one
			// until the count reaches 5; every icon after that goes to the overflow. Example: with
			// star, share_other, mobilize, image_gallery and speak enabled, the count reaches 5,
			// so view_original, share and keep_unread go to the overflow even when enabled.
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_star")) {
				menu.findItem(R.id.star).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = 1;
			}
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_share_other") || showDetailIconCount >= 5) {
				menu.findItem(R.id.share_other).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = showDetailIconCount + 1;
			}
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_mobilize") || showDetailIconCount >= 5) {
				menu.findItem(R.id.mobilize).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = showDetailIconCount + 1;
			}
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_image_gallery") || showDetailIconCount >= 5) {
				menu.findItem(R.id.image_gallery).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = showDetailIconCount + 1;
			}
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_speak") || showDetailIconCount >= 5) {
				menu.findItem(R.id.speak).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = showDetailIconCount + 1;
			}
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_view_original") || showDetailIconCount >= 5) {
				menu.findItem(R.id.view_original).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = showDetailIconCount + 1;
			}
			// When AppSettings.isUseGoogleReaderShare() is false, the share item is removed from
			// the menu and takes no slot.
			if (!AppSettings.isUseGoogleReaderShare()) {
				menu.removeItem(R.id.share);
			} else {
				if (!AppSettings.isPreferenceEnabled("show_detail_icon_share") || showDetailIconCount >= 5) {
					menu.findItem(R.id.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				} else {
					showDetailIconCount = showDetailIconCount + 1;
				}
			}
			if (!AppSettings.isPreferenceEnabled("show_detail_icon_keep_unread") || showDetailIconCount >= 5) {
				menu.findItem(R.id.keep_unread).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				showDetailIconCount = showDetailIconCount + 1;
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The main actions, the mode toggle and the account items show only in mode 1, and the
		// item actions only in mode 2. In mode 1 exactly one of authorize and change_account
		// shows, depending on the stored credentials.
		boolean isDetail = mode == 2;
		menu.findItem(R.id.mode).setVisible(!isDetail);
		// The icon follows the items fragment mode stored in settings, not this controller's mode
		// field.
		updateModeIcon(AppSettings.getItemsFragmentMode());

		menu.setGroupVisible(R.id.mainActions, !isDetail);
		menu.setGroupVisible(R.id.itemActions, isDetail && true);
		boolean hasCredentials = SessionManager.hasCredentials();
		menu.findItem(R.id.authorize).setVisible(!hasCredentials && !isDetail);
		menu.findItem(R.id.change_account).setVisible(hasCredentials && !isDetail);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings:
				activity.openSettings();
				return true;
			case R.id.show_hide_read_items:
				toggleShowReadItems();
				return true;
			case R.id.mark_as_read:
				markItemsAsRead();
				return true;
			case R.id.refresh:
				activity.startSync();
				return true;
			case R.id.help:
				activity.openHelp();
				return true;
			case android.R.id.home:
				// Home acts as up only in detail mode; in mode 1 it is consumed and does nothing.
				if(mode == 2) {
					activity.onBackPressed();
				}
				return true;
			case R.id.mode:
				toggleMode();
				return true;
			case R.id.sort_by_newest:
				applySortOrder(ReaderConstants.SORT_BY_NEWEST);
				return true;
			case R.id.sort_by_oldest:
				applySortOrder(ReaderConstants.SORT_BY_OLDEST);
				return true;
			case R.id.mark_all_as_read:
				markAllAsRead();
				return true;
			case R.id.mark_visible_as_read:
				markFilteredAsRead();
				return true;
			case R.id.authorize:
				activity.openAuthorization();
				return true;
			case R.id.change_account:
				activity.confirmAccountChange();
				return true;
			case R.id.feedback:
				sendFeedback();
				return true;
			case R.id.exit:
				// The activity is finished before the application is asked to restart.
				activity.finish();
				Application.getInstance().restartApp();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBackPressed() {
		// In detail mode, back returns to the list layout and is consumed; in mode 1 it returns
		// false, leaving the event to the caller.
		if (mode == 2) {
			exitDetailMode();
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// With volume-key navigation off, nothing is consumed here. With it on, only detail mode
		// handles keys: a volume key press is swallowed so the volume does not change, and on
		// release J or volume down selects the next item while K or volume up selects the previous
		// one.
		if(keyNavEnabled) {
			boolean handled = false;
			int action = event.getAction();
			int keyCode = event.getKeyCode();
			if(mode == 2) {
				if(action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
					handled = true;
				} else if(action == KeyEvent.ACTION_UP) {
					if(keyCode == KeyEvent.KEYCODE_J || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						itemsFragment.selectNext();
						handled = true;
					} else if(keyCode == KeyEvent.KEYCODE_K || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						itemsFragment.selectPrevious();
						handled = true;
					}
				}
			}
			// In mode 1 this is always false, so every key passes on.
			return handled;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// J and K move through items in detail mode whether or not volume-key navigation is on;
		// other keys, and any key in mode 1, are left unhandled.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_J && mode == 2) {
			itemsFragment.selectNext();
		} else if (keyCode == KeyEvent.KEYCODE_K && mode == 2) {
			itemsFragment.selectPrevious();
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void refreshTags() {
		tagsFragment.refresh();
	}

	@Override
	public void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.action_bar_indeterminate_progress);
		}
	}

	@Override
	public void onBatchSynced(int count) {
		// Tags are reloaded only in mode 1, while the tags pane is shown; the return from detail
		// mode reloads them through DetailEnterAnimListener.
		if (mode == 1) {
			tagsFragment.reloadData();
		}
	}

	@Override
	public void onNewItemsSynced(int count) {
		// No new items clears the items list before refreshing.
		if (count == 0) {
			itemsFragment.showEmpty();
		}
		hideProgress();
	}

	@Override
	public void onReadStatesChanged(Set added, Set removed) {
		if (mode == 1) {
			tagsFragment.reloadData();
		}
		// The items selection is updated in both modes with the added and removed sets.
		itemsFragment.updateSelection(added, removed);
	}

	@Override
	public void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(defaultRefreshView);
		}
	}

	@Override
	public void onItemsUpdated(HashSet updated) {

		if (mode == 1) {
			tagsFragment.reloadData();
		}

		// With hide-read and auto-refresh both on, the items list and the content pane are
		// rebuilt; otherwise only the selection is updated, with ReaderConstants.pendingSet passed
		// as the removed set.
		if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
			itemsFragment.resetAdapter();
			contentFragment.reset();
		} else {
			itemsFragment.updateSelection(updated, ReaderConstants.pendingSet);
		}
	}

	public void enterDetailMode(boolean position) {
		// The mode is set first, so menu preparation and key handling see detail mode even when no
		// animation runs.
		mode = 2;

		tagsFragment.finishActionMode();
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		activity.setTitle(tagsFragment.getSelectedTitle());
		// animate only when the tags pane is still shown and no switch is running
		boolean animate = !tagsFragment.isHidden() && animatorSet == null;
		if (animate) {
			animateLayoutSwitch();
		}
	}

	public boolean exitDetailMode() {
		// The mode and the title change even when no animation starts; the return value tells
		// whether one did.
		mode = 1;

		contentFragment.finishActionMode();
		activity.getActionBar().setDisplayHomeAsUpEnabled(false);
		activity.setTitle(activity.getString(R.string.applicationName));

		// Animates only when the tags pane is hidden or a switch is still running, so an entry
		// animation still in progress gets reversed.
		boolean animate = tagsFragment.isHidden() || animatorSet != null;
		if (!animate) {
			return false;
		}

		animateLayoutSwitch();
		return true;
	}

	@Override
	public void showSelection(int tagId, int channelId, int itemId) {
		tagsFragment.setSelection(tagId, channelId);
		// A positive item id opens that item in detail mode; zero or a negative id only loads the
		// channel into the items list.
		if (itemId > 0) {
			enterDetailMode(false);
			itemsFragment.showItem(tagId, channelId, itemId);
		} else {
			itemsFragment.setChannel(tagId, channelId);
		}
	}

	@Override
	public void reload(boolean resetItems) {
		if (mode == 1) {
			tagsFragment.reloadData();
		}

		// resetItems chooses between rebuilding the items adapter and refreshing the existing
		// list.
		if (resetItems) {
			itemsFragment.resetAdapter();
		} else {
			itemsFragment.refresh();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handed to the next instance, which reads it back in onCreate through
		// getLastNonConfigurationInstance.
		RetainedState state = new RetainedState();
		state.mode = mode;
		// page is always 1 and is not read back in onCreate; only mode, tagsState and itemsState are.
		state.page = 1;
		state.tagsState = tagsFragment.saveState();
		state.itemsState = itemsFragment.saveState();
		return state;
	}

	private void toggleMode() {
		// The items fragment owns the compact/expand mode, and the icon is redrawn from the value
		// it then reports.
		itemsFragment.toggleMode();
		updateModeIcon(itemsFragment.getMode());
	}

	private void applySortOrder(int newOrder) {
		AppSettings.setSortBy(newOrder);
		updateSortIcon(newOrder);
		itemsFragment.resetAdapter();
		contentFragment.reset();
	}

	private void toggleShowReadItems() {
		// The icon shows what the next tap will do: while read items are shown, it offers to hide
		// them.
		boolean newShowRead = !AppSettings.isShowRead();
		AppSettings.setShowRead(newShowRead);
		updateShowReadIcon(newShowRead);
		reset();
	}

	private void reset() {
		itemsFragment.resetAdapter();
		tagsFragment.refresh();
		contentFragment.reset();
	}

	private void updateShowReadIcon(boolean showRead) {
		// Needs showHideReadItem from onCreateOptionsMenu. The icon comes from a theme attribute,
		// so the drawable follows the current theme, and the TypedArray is recycled once the
		// drawable is taken.
		int[] attributes = new int[]{showRead ? R.attr.menuIconHideReadItems : R.attr.menuIconShowReadItems};
		TypedArray a = activity.getTheme().obtainStyledAttributes(attributes);
		showHideReadItem.setIcon(a.getDrawable(0));
		showHideReadItem.setTitle(showRead ? R.string.hide_read_items : R.string.show_read_items);
		a.recycle();
	}

	private void updateModeIcon(int newMode) {
		// A mode of 2 shows the expand icon and title; any other value shows compact.
		int[] attributes = new int[]{newMode == 2 ? R.attr.menuIconExpand : R.attr.menuIconCompact};
		TypedArray a = activity.getTheme().obtainStyledAttributes(attributes);
		modeItem.setIcon(a.getDrawable(0));
		modeItem.setTitle(newMode == 2 ? R.string.expand : R.string.compact);
		a.recycle();
	}

	private void updateSortIcon(int newSort) {
		// SORT_BY_NEWEST means newest and SORT_BY_OLDEST means oldest. Any other value gets the magic
		// icon and leaves the submenu checks untouched.
		int[] attributes = new int[]{newSort == ReaderConstants.SORT_BY_NEWEST ? R.attr.menuIconSortByNewest
				: (newSort == ReaderConstants.SORT_BY_OLDEST ? R.attr.menuIconSortByOldest : R.attr.menuIconSortByMagic)};

		TypedArray a = activity.getTheme().obtainStyledAttributes(attributes);
		sortByItem.setIcon(a.getDrawable(0));
		sortByItem.setTitle(newSort == ReaderConstants.SORT_BY_NEWEST ? R.string.sort_by_newest
				: (newSort == ReaderConstants.SORT_BY_OLDEST ? R.string.sort_by_oldest : R.string.sort_by_magic));

		SubMenu subMenu = sortByItem.getSubMenu();
		// The submenu may be absent, in which case only the icon and the title change.
		if (subMenu != null) {
			if (newSort == ReaderConstants.SORT_BY_OLDEST) {
				subMenu.findItem(R.id.sort_by_oldest).setChecked(true);
			} else if (newSort == ReaderConstants.SORT_BY_NEWEST) {
				subMenu.findItem(R.id.sort_by_newest).setChecked(true);
			}
		}

		a.recycle();
	}

	private void animateLayoutSwitch() {
		// true when switching back to the tags/items layout
		boolean entering = tagsFragment.isHidden() || animatorSet != null;
		FragmentManager fm = activity.getFragmentManager();
		View tagsView = tagsFragment.getView();
		View itemsView = itemsFragment.getView();

		// entering is computed before this cancel because cancelling makes the old listener's
		// onAnimationEnd set animatorSet to null. A cancelled exit listener also skips its
		// fragment swap.
		if (animatorSet != null) {
			animatorSet.cancel();
		}

		Resources r = activity.getResources();

		AnimatorSet animations = new AnimatorSet();

		int tags_size = r.getDimensionPixelSize(R.dimen.tags_size);
		// When entering, the tags pane slides to x 0 and fades in. Otherwise it slides left by
		// tags_size (e.g. to -200 for 200 px) and fades out.
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", entering ? 0 : -tags_size);
		PropertyValuesHolder pvhAF = PropertyValuesHolder.ofFloat("alpha", entering ? 1f : 0f);
		ObjectAnimator animTags = ObjectAnimator.ofPropertyValuesHolder(tagsView, pvhX, pvhAF);

		int navbar_size = r.getDimensionPixelSize(R.dimen.vertical_navigation_bar_size);
		int margin_left = r.getDimensionPixelSize(R.dimen.items_margin_left);
		// When entering, the items pane moves to items_margin_left; otherwise it moves to the
		// navigation bar width if the bar is on the left, else to 0.
		ObjectAnimator animItems = ObjectAnimator.ofFloat(itemsView, "x",
				entering ? margin_left : (navOnLeft ? navbar_size : 0));

		ObjectAnimator animNav = null;
		if (navigationView != null) {
			animNav = ObjectAnimator.ofFloat(navigationView, "alpha", entering ? 0f : 1f);
		}

		FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) itemsView.getLayoutParams();
		// Entering widens the items pane, hides the navigation view at once, and shows the tags
		// pane and hides the content pane before the animation plays; the enter listener reloads
		// data at the end.
		if (entering) {
			itemLayoutParams.width = expandedItemsWidth;
			itemsView.setLayoutParams(itemLayoutParams);

			itemsFragment.applyMode();
			if (navigationView != null) {
				navigationView.setAlpha(0f);
				navigationView.setVisibility(View.GONE);
			}
			itemsFragment.clearCheckedItem();
			fm.beginTransaction().show(tagsFragment).hide(contentFragment).commit();
			animations.addListener(new DetailEnterAnimListener(this));
		} else {
			// Going to detail narrows the items pane and sets single mode, and makes the
			// navigation view visible at alpha 0 so animNav fades it in. The content pane appears
			// only once DetailExitAnimListener sees the run complete.
			itemLayoutParams.width = collapsedItemsWidth;
			itemsView.setLayoutParams(itemLayoutParams);

			itemsFragment.setSingleMode();
			if (navigationView != null) {
				navigationView.setAlpha(0f);
				navigationView.setVisibility(View.VISIBLE);
			}
			animations.addListener(new DetailExitAnimListener(this, fm));
		}

		// The navigation animator is included only when the layout has a navigation view.
		if (animNav != null) {
			animations.playTogether(animTags, animItems, animNav);
		} else {
			animations.playTogether(animTags, animItems);
		}
		animations.start();
		// Stored after start so that enterDetailMode and exitDetailMode can see that a switch is
		// in progress.
		animatorSet = animations;
	}

	private void markItemsAsRead() {
		// Does nothing under MARK_AS_READ_MENU.
		if (AppSettings.getMarkAllAsReadBehaviour() != ReaderConstants.MARK_AS_READ_MENU) {
			// Under other behaviours, the fragment's current items, tag and channel go to the
			// activity, which acts according to the configured behaviour.
			ArrayList items = itemsFragment.getItems();
			int tagId = itemsFragment.getTagId();
			int channelId = itemsFragment.getChannelId();

			activity.markAsReadByBehaviour(tagId, channelId, items);
		}
	}

	final void markAllAsRead() {
		ArrayList items = itemsFragment.getItems();
		int tagId = itemsFragment.getTagId();
		int channelId = itemsFragment.getChannelId();
		// Passes every item of the current list, with both flags true; markFilteredAsRead passes
		// false for the first flag.
		activity.markItemsAsRead(tagId, channelId, items, true, true);
	}

	private void markFilteredAsRead() {
		ArrayList items = itemsFragment.getItems();
		int tagId = itemsFragment.getTagId();
		int channelId = itemsFragment.getChannelId();
		ArrayList returnedItems = new ArrayList();
		// Only items whose pending flag is set are kept. Each element must be an Article, or the
		// cast throws ClassCastException. An empty result is still passed to the activity.
		for (Object i : items) {
			if (((Article) i).pending) {
				returnedItems.add(i);
			}
		}
		activity.markItemsAsRead(tagId, channelId, returnedItems, false, true);
	}

	final void confirmMarkPreviousAsRead(int position) {
		// Shows a confirmation dialog whose listener is given this controller and the position.
		DensityUtils.showConfirmDialog(activity, R.string.mark_previous_items_as_read_confirmation,
				new MarkAboveReadListener(this, position));
	}
}
