/*
 * Helpers for tests that drive MainActivity through its fragments. setUp resets the stub and
 * optionally stores an account in the settings, and useLayout writes the layout preferences. Both
 * must run before launch builds and resumes the activity. waitFor polls through TestProcess,
 * openFeed and openTag click rows in the tags fragment's ExpandableListView, and items,
 * openFirstItem and shownArticle read the items and content fragments by their ids.
 */
package com.soltato.reader;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.widget.ItemView;
import com.soltato.reader.widget.MagazineCell;
import com.soltato.reader.stub.StubServer;
import com.soltato.widget.HorizontalGridView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared setup of the tests that start the app as the launcher does: the stub server, the settings
 * pointing at it, an optional signed-in account, waits for the app's background work, and the taps
 * on the lists every layout shows.
 */
final class AppRun {

	/** A fresh process state, the stub at its seed and the app pointed at it; signed in to The Old Reader when asked. */
	static StubServer.Account setUp(boolean signedIn) throws Exception {
		// The Old Reader account is returned even when not signed in, so a test can add articles
		// to it.
		StubServer.Account account = TestProcess.freshStub().account(StubServer.OLD_READER);
		if (signedIn) {
			AppSettings.setFeedService(StubServer.OLD_READER);
			AppSettings.setUserId(account.userId());
			// The service and user id are stored before updateAccount hands the token to
			// SessionManager.
			SessionManager.updateAccount(account.accessToken());
		}
		return account;
	}

	static ActivityController<MainActivity> launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	static ActivityController<MainActivity> launch(Intent intent) {
		// setup() takes the activity through create, start and resume, so the fragments exist when
		// this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Runs the main looper and its clock until the condition holds, for a minute at most. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		TestProcess.until(what, 60000, () -> {
			try {
				// A checked exception from the condition is rethrown unchecked, so it ends the
				// wait with its cause instead of counting as false.
				return condition.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Layout settings read when MainActivity starts. */
	static void useLayout(String layout, boolean drawer, boolean tablet) {
		// The qualifiers choose tablet or phone resources; they and the preferences must be set
		// before launch.
		RuntimeEnvironment.setQualifiers(tablet ? "xlarge-land" : "normal-port");
		// commit() writes the preferences at once, so the next launch already reads them.
		prefs().edit().putString("layout", layout).putBoolean("subscriptions_on_sidebar", drawer).commit();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Fragment fragment(Activity activity, int id) {
		return activity.getFragmentManager().findFragmentById(id);
	}

	/** The first view of the given class under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order, and root itself counts, so the first match in layout order
		// wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the synced lists, then opens the feed and waits for its items. */
	static void openFeed(final Activity activity, String title, final int items) throws Exception {
		// Waits for the row as well as items, since the tags list may fill later than the items.
		waitFor("the synced lists", () -> itemCount(activity) > 0 && tagRow(activity, title));
		openTag(activity, title);
		waitFor(items + " items of " + title, () -> itemCount(activity) == items);
	}

	private static boolean tagRow(Activity activity, String title) {
		try {
			openTag(activity, null, title);
			return true;
		} catch (AssertionError | NullPointerException notYet) {
			return false;
		}
	}

	/** Clicks the tag or feed row with this title in the tags list, as a finger would. */
	static void openTag(Activity activity, String title) {
		openTag(activity, find(fragment(activity, R.id.frag_tags).getView(), ExpandableListView.class), title);
	}

	/** Without a list, only checks that the row is there. */
	private static void openTag(Activity activity, ExpandableListView clickIn, String title) {
		ExpandableListView list = clickIn != null ? clickIn : find(fragment(activity, R.id.frag_tags).getView(), ExpandableListView.class);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Groups are searched in order, and each group's own title is checked before its children.
		// A matching group is clicked through its group view.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (title.equals(((TreeNode) adapter.getGroup(i)).title)) {
				if (clickIn != null) {
					adapter.getGroupView(i, false, null, list).performClick();
				}
				return;
			}
			for (int j = 0; j < adapter.getChildrenCount(i); j++) {
				if (title.equals(((TreeNode) adapter.getChild(i, j)).title)) {
					if (clickIn == null) {
						return;
					}
					// The group is expanded first, because a collapsed group's children have no
					// flat position. For example, with group 0 expanded, its child 1 sits at flat
					// position 2: the group row is 0 and child 0 is at 1.
					list.expandGroup(i);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j));
					list.performItemClick(null, flat, adapter.getChildId(i, j));
					return;
				}
			}
		}
		// Thrown also for the probe in tagRow, which turns it into false.
		throw new AssertionError("no tag " + title);
	}

	/** The rows of the items list (list, grid or magazine). */
	static ArrayList items(Activity activity) {
		Fragment items = fragment(activity, R.id.frag_items);
		// The fragment type decides where the rows come from; any other fragment in frag_items is
		// cast to ItemsFragment.
		return items instanceof MagazineItemsFragment ? ((MagazineItemsFragment) items).getItems()
				: items instanceof GridItemsFragment ? ((GridItemsFragment) items).getItems() : ((ItemsFragment) items).getItems();
	}

	static int itemCount(Activity activity) {
		return items(activity).size();
	}

	/** Taps the first shown item (a row, a grid cell or a magazine cell). */
	static void openFirstItem(Activity activity) {
		Fragment items = fragment(activity, R.id.frag_items);
		if (items instanceof MagazineItemsFragment) {
			find(items.getView(), MagazineCell.class).performClick();
		} else if (items instanceof GridItemsFragment) {
			HorizontalGridView grid = find(items.getView(), HorizontalGridView.class);
			// The click goes to a fresh view built by the adapter for position 0, not to a view
			// already on screen; the list branch does the same.
			grid.getListAdapter().getView(0, null, grid).performClick();
		} else {
			ListView list = ((ListFragment) items).getListView();
			list.getAdapter().getView(0, null, list).performClick();
		}
	}

	/** The article the reader shows, or null. */
	static Article shownArticle(Activity activity) {
		Fragment content = fragment(activity, R.id.frag_content);
		// Null until a content fragment with a view and a ScrollView exists, so waitFor can poll
		// this.
		if (content == null || content.getView() == null) {
			return null;
		}
		com.soltato.reader.widget.ScrollView pages = find(content.getView(), com.soltato.reader.widget.ScrollView.class);
		if (pages == null) {
			return null;
		}
		// the frame a draw pass would run: a page scroll ends on it
		pages.computeScroll();
		View page = pages.getChildAt(pages.getDisplayedChild());
		// The displayed page may be something other than an ItemView, which also counts as no
		// article.
		return page instanceof ItemView ? ((ItemView) page).getItem() : null;
	}
}
