/*
 * Launches MainActivity in several layouts with the stub account and checks what the items
 * fragment shows. The empty text must hide once a feed's articles load. A magazine cell must stay
 * visible after a sync that adds nothing. The tablet grid must grow when a refresh brings new
 * articles.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soltato.reader.image.SyncManager;
import com.soltato.reader.stub.StubServer;
import com.soltato.reader.widget.MagazineCell;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The item lists as MainActivity shows them: the articles, and the empty text only without them. */
@RunWith(ReaderTestRunner.class)
public class ItemsShownTest {

	@Test
	public void emptyTextIsHiddenOverAFilledList() throws Exception {
		// Each row holds the layout name, whether subscriptions are on the sidebar, and whether
		// the screen is a tablet.
		Object[][] variants = {
				{ "Classic", true, false },
				{ "Cards", true, false },
				{ "Classic", true, true },
				{ "Magazine", true, true },
		};
		AppRun.setUp(true);
		for (Object[] v : variants) {
			AppRun.useLayout((String) v[0], (Boolean) v[1], (Boolean) v[2]);
			MainActivity activity = AppRun.launch().get();
			AppRun.openFeed(activity, "Tech", 5);
			View empty = AppRun.fragment(activity, R.id.frag_items).getView().findViewById(R.id.empty);
			// Polled, because the empty view can stay shown for a while after the items arrive.
			AppRun.waitFor("no empty text in " + activity.contentDelegate.getClass().getSimpleName(), () -> !empty.isShown());
			activity.finish();
		}
	}

	@Test
	public void magazineWithDrawerKeepsTheSyncedArticlesShown() throws Exception {
		AppRun.setUp(false);
		// The account is signed in after setUp, through TestProcess, rather than by setUp itself.
		TestProcess.signedIn();
		AppRun.useLayout("Magazine", true, false);
		MainActivity activity = AppRun.launch().get();
		assertEquals(MainScreenController.class, activity.contentDelegate.getClass());
		// Waiting for the first sync to end as well keeps the manual sync below from overlapping
		// it.
		AppRun.waitFor("the synced articles", () -> AppRun.itemCount(activity) > 0 && !SyncManager.getInstance().isSyncing());
		// a sync that brings no new articles
		SyncManager.getInstance().syncNow();
		AppRun.waitFor("the sync's end", () -> !SyncManager.getInstance().isSyncing());
		View items = AppRun.fragment(activity, R.id.frag_items).getView();
		assertTrue(AppRun.find(items, MagazineCell.class).isShown());
	}

	@Test
	public void tabletGridShowsTheArticlesOfASync() throws Exception {
		StubServer.Account account = AppRun.setUp(true);
		AppRun.useLayout("Magazine", true, true);
		MainActivity activity = AppRun.launch().get();
		assertEquals(MainLayoutController.class, activity.contentDelegate.getClass());
		AppRun.openFeed(activity, "Daily Tech", 3);
		AppRun.waitFor("the first sync's end", () -> !SyncManager.getInstance().isSyncing());
		// Two more articles on the Daily Tech feed: after the refresh the grid holds 3 + 2 = 5.
		account.addArticles("http://tech.example.net/feed", 2);
		activity.findViewById(R.id.refresh).performClick();
		AppRun.waitFor("the new articles in the grid", () -> AppRun.itemCount(activity) == 5);
	}
}
