/*
 * Robolectric tests drive MainActivity through the AppRun helpers against a stub server account,
 * then wait until the screen or the server reflects each action. Each test first calls
 * AppRun.setUp, which returns the stub account whose read, starred and unread state the assertions
 * poll. openFeed and openFirstArticle then launch the activity into one of that account's feeds.
 * Sync work finishes asynchronously, so checks poll through AppRun.waitFor rather than asserting
 * at once. Menu taps are checked through the intents Robolectric records as started, because those
 * screens are never really launched.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The reader's jobs as MainActivity starts them, against the stub server. */
@RunWith(ReaderTestRunner.class)
public class MainActivityTest {

	/**
	 * The stub account returned by AppRun.setUp(true); feedUrl and the server-side assertions read
	 * it, so a test must set it before using them.
	 */
	private StubServer.Account account;
	/**
	 * The activity under test, set by openFeed or directly by a test; the helpers read this field
	 * rather than taking the activity as a parameter.
	 */
	private MainActivity activity;

	/**
	 * Launches MainActivity and opens the feed with this title, passing items on to
	 * AppRun.openFeed; the callers pass the feed's row count in the stub, 3 for Daily Tech and 4
	 * for Example News, as later assertions count them.
	 */
	private void openFeed(String title, int items) throws Exception {
		activity = AppRun.launch().get();
		AppRun.openFeed(activity, title, items);
	}

	/**
	 * Opens Daily Tech, taps its first row, and polls until the reader shows an article, because
	 * shownArticle stays null until the page is up.
	 */
	private Article openFirstArticle() throws Exception {
		openFeed("Daily Tech", 3);
		AppRun.openFirstItem(activity);
		AppRun.waitFor("the article", () -> AppRun.shownArticle(activity) != null);
		return AppRun.shownArticle(activity);
	}

	/** Taps the menu item and returns the intent that starts the screen it opens. */
	private Intent menuOpens(int itemId, Class<?> screen) {
		// Robolectric records started activities instead of starting them, so the next recorded
		// intent is the one this tap produced; a tap that starts nothing yields null and the
		// getComponent call fails.
		shadowOf(activity).clickMenuItem(itemId);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Maps a subscription title back to its url, because the stub keys unread counts by "feed/"
	 * plus the url; throws AssertionError carrying the title when no subscription matches.
	 */
	private String feedUrl(String title) {
		for (String url : account.subscriptions()) {
			if (title.equals(account.subscriptionTitle(url))) {
				return url;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void signedOutStartOpensSignIn() throws Exception {
		// false sets the stub up signed out, so launching must redirect straight to
		// AuthorizationActivity.
		AppRun.setUp(false);
		MainActivity activity = AppRun.launch().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void signedInStartShowsTagsWithUnreadCountsAndItems() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Daily Tech", 3);
		ExpandableListView tags = AppRun.find(AppRun.fragment(activity, R.id.frag_tags).getView(), ExpandableListView.class);
		// The expected count comes from the stub for the Tech label's stream id, turned into the
		// text the row would show.
		String unread = String.valueOf(account.unreadCount("user/-/label/Tech"));
		// Polls because tag counts arrive after launch; unreadCount returns null until a Tech
		// group exists.
		AppRun.waitFor("Tech's unread count " + unread, () -> unread.equals(unreadCount(tags, "Tech")));
	}

	/**
	 * Builds a fresh row for the matching group through the adapter (convertView null), so the
	 * result does not depend on which rows the list has laid out; returns null when no group has
	 * that title.
	 */
	private static String unreadCount(ExpandableListView tags, String title) {
		ExpandableListAdapter adapter = tags.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (title.equals(((TreeNode) adapter.getGroup(i)).title)) {
				View row = adapter.getGroupView(i, false, null, tags);
				return ((TextView) row.findViewById(R.id.unreadCount)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void aWidgetTapShowsItsFolderInTheGrid() throws Exception {
		account = AppRun.setUp(true);
		AppRun.useLayout("Magazine", true, true);
		ActivityController<MainActivity> running = AppRun.launch();
		activity = running.get();
		AppRun.openFeed(activity, "Daily Tech", 3);
		ExpandableListAdapter tags = AppRun.find(AppRun.fragment(activity, R.id.frag_tags).getView(),
				ExpandableListView.class).getExpandableListAdapter();
		// Stays -1 when no group is titled Tech; if several match, the last one wins.
		int tech = -1;
		for (int i = 0; i < tags.getGroupCount(); i++) {
			if ("Tech".equals(((TreeNode) tags.getGroup(i)).title)) {
				tech = ((TreeNode) tags.getGroup(i)).id;
			}
		}
		// what the widget's ViewItemActivity sends to the running activity
		Intent tap = new Intent(activity, MainActivity.class).setAction("com.soltato.reader.action.WIDGET_LAUNCH_ACTION")
				.putExtra("com.soltato.reader.EXTRA_TAG", tech).putExtra("com.soltato.reader.EXTRA_FEED", -1);
		// newIntent delivers the tap to the activity that is already running, as a widget tap
		// reaches an open screen, instead of launching a second one.
		running.newIntent(tap);
		// The Tech folder holds 5 items in the stub, more than the 3 of the feed opened before, so
		// reaching 5 shows the grid switched to the folder.
		AppRun.waitFor("the folder's items", () -> AppRun.itemCount(activity) == 5);
	}

	@Test
	public void readingAnArticleMarksItReadOnTheServer() throws Exception {
		account = AppRun.setUp(true);
		Article shown = openFirstArticle();
		// Only opening the article happened, so the read mark on the server comes from the reader
		// itself; the call is asynchronous, hence the poll.
		AppRun.waitFor("read on the server", () -> account.isRead(shown.externalId));
	}

	@Test
	public void starAndKeepUnreadReachTheServer() throws Exception {
		account = AppRun.setUp(true);
		Article shown = openFirstArticle();
		// Waiting for the read mark first keeps the later keep-unread check from passing merely
		// because the read never reached the server.
		AppRun.waitFor("read on the server", () -> account.isRead(shown.externalId));
		shadowOf(activity).clickMenuItem(R.id.star);
		AppRun.waitFor("starred on the server", () -> account.isStarred(shown.externalId));
		shadowOf(activity).clickMenuItem(R.id.keep_unread);
		AppRun.waitFor("unread on the server", () -> !account.isRead(shown.externalId));
	}

	@Test
	public void swipingARowRunsItsAction() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Daily Tech", 3);
		Article first = (Article) AppRun.items(activity).get(0);
		ListView list = ((ItemsFragment) AppRun.fragment(activity, R.id.frag_items)).getListView();
		View row = list.getAdapter().getView(0, null, list);
		// a fast right-to-left fling, then the click that ends it: the primary action (star)
		long t = SystemClock.uptimeMillis();
		// Down at x 400, moved to 200 after 20 ms, up at 10 after 40 ms: 390 px leftward in 40 ms,
		// fast enough to count as a fling.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 20, 0));
		// The click ends the gesture; the assertions below show it ran the swipe's action and did
		// not open the article.
		row.performClick();
		AppRun.waitFor("starred on the server", () -> account.isStarred(first.externalId));
		// A swipe must not open the reader as a plain tap on the row would.
		assertTrue(AppRun.shownArticle(activity) == null);
	}

	@Test
	public void markAllAsReadAsksFirst() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Daily Tech", 3);
		shadowOf(activity).clickMenuItem(R.id.mark_all_as_read);
		// The confirmation dialog comes first, and nothing is marked until its positive button is
		// pressed.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Still 3 unread on the server while the dialog is open, proving the menu tap alone
		// changed nothing.
		assertEquals(3, account.unreadCount("feed/" + feedUrl("Daily Tech")));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast reports how many items were marked: all 3 of Daily Tech.
		AppRun.waitFor("the count", () -> "3 items marked as read".equals(ShadowToast.getTextOfLatestToast()));
		for (Object item : AppRun.items(activity)) {
			assertTrue(((Article) item).isRead());
		}
		// Local rows are checked once the toast appears; the server count is polled on its own
		// because its update can lag behind.
		AppRun.waitFor("read on the server", () -> account.unreadCount("feed/" + feedUrl("Daily Tech")) == 0);
	}

	@Test
	public void hidingReadItemsAndSortOrderChangeTheList() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Example News", 4);
		// The default order is newest first, so row 0 is the newest item.
		Article newest = (Article) AppRun.items(activity).get(0);
		shadowOf(activity).clickMenuItem(R.id.sort_by_oldest);
		// Oldest first must move that newest of the 4 items to index 3.
		AppRun.waitFor("oldest first", () -> AppRun.itemCount(activity) == 4
				&& ((Article) AppRun.items(activity).get(3)).id == newest.id);
		shadowOf(activity).clickMenuItem(R.id.show_hide_read_items);
		// Example News has 2 unread items out of 4 in the stub, so hiding read items leaves 2.
		AppRun.waitFor("unread only", () -> AppRun.itemCount(activity) == 2);
	}

	@Test
	public void volumeAndJKKeysMoveBetweenArticles() throws Exception {
		account = AppRun.setUp(true);
		// Volume keys only navigate with this preference on; it is committed before the launch so
		// the activity reads it.
		AppRun.prefs().edit().putBoolean("use_volume_keys", true).commit();
		Article first = openFirstArticle();
		Article second = (Article) AppRun.items(activity).get(1);
		// K moves forward one article, to index 1.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_K));
		AppRun.waitFor("the next article", () -> AppRun.shownArticle(activity).id == second.id);
		// true shows the activity consumed the volume key instead of letting it change the volume;
		// volume down moves back one article.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		AppRun.waitFor("the first article again", () -> AppRun.shownArticle(activity).id == first.id);
	}

	@Test
	public void theKKeyMovesToTheNextArticleInTheMagazineWithADrawer() throws Exception {
		account = AppRun.setUp(true);
		AppRun.useLayout("Magazine", true, false);
		openFirstArticle();
		Article second = (Article) AppRun.items(activity).get(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_K));
		AppRun.waitFor("the next article", () -> AppRun.shownArticle(activity).id == second.id);
	}

	@Test
	public void aLongPressedLinkOnAPageAddedByAMoveOffersItsActions() throws Exception {
		account = AppRun.setUp(true);
		openFirstArticle();
		Article second = (Article) AppRun.items(activity).get(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_K));
		AppRun.waitFor("the next article", () -> AppRun.shownArticle(activity).id == second.id);
		// the move added a page for the third article
		ViewGroup pages = AppRun.find(AppRun.fragment(activity, R.id.frag_content).getView(), com.soltato.reader.widget.ScrollView.class);
		// Previous, current and next pages: after moving to the second article, child 2 is the
		// page holding the third.
		assertEquals(3, pages.getChildCount());
		WebView web = AppRun.find(pages.getChildAt(2), WebView.class);
		// Robolectric's web view performs no real hit test, so the result the long press reads is
		// set by hand: an anchor pointing at this url.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/more"));
		// the web view hands a long press to its listener
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the link's actions", actions);
		// The actions dialog is titled with the pressed link's url.
		assertEquals("http://example.com/more", shadowOf(actions).getTitle().toString());
	}

	@Test
	public void aTabletPageFitsItsTextColumnIntoTheContentPane() throws Exception {
		account = AppRun.setUp(true);
		AppRun.useLayout("Classic", true, true);
		// An xlarge landscape screen at xhdpi, set before the launch so the activity inflates its
		// tablet layout.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-xhdpi");
		openFirstArticle();
		View pane = AppRun.fragment(activity, R.id.frag_content).getView();
		ViewGroup pages = AppRun.find(pane, com.soltato.reader.widget.ScrollView.class);
		WebView web = AppRun.find(pages.getChildAt(0), WebView.class);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Captures the text column's width and left margin, both in CSS pixels, from the page's
		// inline style.
		Matcher wrapper = Pattern.compile("#wrapper \\{width:(\\d+)px; margin-left: (\\d+)px").matcher(html);
		assertTrue(html, wrapper.find());
		// the web view counts CSS pixels: the pane's pixels over the density
		int paneCss = Math.round(pane.getLayoutParams().width / activity.getResources().getDisplayMetrics().density);
		// Width plus the same margin on both sides must fill the pane within 1 px of rounding; for
		// example an 1600 px pane at density 2 is 800 CSS px, which width 700 with margin 50
		// fills.
		assertEquals(paneCss, Integer.parseInt(wrapper.group(1)) + 2 * Integer.parseInt(wrapper.group(2)), 1);
	}

	@Test
	public void logOutReturnsToSignIn() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Daily Tech", 3);
		// change_account asks for confirmation first; its positive button performs the log-out.
		shadowOf(activity).clickMenuItem(R.id.change_account);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logging out finishes this activity, so the restart can be awaited through isFinishing.
		AppRun.waitFor("the restart", () -> activity.isFinishing());
		assertFalse(SessionManager.hasCredentials());
		// the restarted MainActivity, or the dismissed dialog, opens the sign-in screens
		Intent next = shadowOf(activity).getNextStartedActivity();
		// When the restart relaunches MainActivity, that launch must itself redirect to sign-in,
		// because the credentials are gone.
		if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(AppRun.launch(next).get()).getNextStartedActivity();
		}
		assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aLayoutChangedInSettingsRestartsTheScreen() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Daily Tech", 3);
		Intent settings = menuOpens(R.id.settings, SettingsActivity.class);
		// The layout preference changes while settings is open; the result code sent back is
		// irrelevant, only the changed value counts.
		AppRun.prefs().edit().putString("layout", "Cards").commit();
		shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		// A changed layout finishes the activity so it restarts with the new layout rather than
		// rebuilding in place.
		assertTrue(activity.isFinishing());
		MainActivity cards = AppRun.launch(shadowOf(activity).getNextStartedActivity()).get();
		// The Cards layout must yield CardMainController as the content delegate.
		assertEquals(CardMainController.class, cards.contentDelegate.getClass());
	}

	@Test
	public void helpOpens() throws Exception {
		account = AppRun.setUp(true);
		openFeed("Daily Tech", 3);
		Intent help = menuOpens(R.id.help, HelpActivity.class);
		// Robolectric never starts the help screen, so it is built here from the intent the menu
		// produced.
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		WebView web = AppRun.find(page.getWindow().getDecorView(), WebView.class);
		// The help page refers to images in the app's assets.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/images/"));
	}

	@Test
	public void feedbackSendsItsChooserWithTheSettingsExport() throws Exception {
		account = AppRun.setUp(true);
		// Debug mode gives the settings export a known value to look for.
		AppRun.prefs().edit().putBoolean("debug_mode", true).commit();
		openFeed("Daily Tech", 3);
		shadowOf(activity).clickMenuItem(R.id.feedback);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The attached stream is a file uri, so the report is read straight from its path on disk.
		String report = new String(Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
		assertTrue(report, report.contains("Settings") && report.contains("\"debug_mode\": true"));
	}

	@Test
	public void textSettingsChangedFromTheReaderReturnOk() throws Exception {
		account = AppRun.setUp(true);
		openFirstArticle();
		Intent open = menuOpens(R.id.item_view_settings, ItemViewSettingsActivity.class);
		ItemViewSettingsActivity settings = Robolectric.buildActivity(ItemViewSettingsActivity.class, open).setup().get();
		// Changing a preference while this screen is open must set its result to OK, so the reader
		// knows to redraw.
		AppRun.prefs().edit().putString("font_size", "1.2em").commit();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void theImageGalleryOpensAnArticlesImageAndSavesIt() throws Exception {
		account = AppRun.setUp(true);
		Article shown = openFirstArticle();
		Intent gallery = menuOpens(R.id.image_gallery, ImageGalleryActivity.class);
		ImageGalleryActivity images = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
		shadowOf(images).clickMenuItem(R.id.save);
		// Polls because saving runs in the background; a file that does not exist yet has length
		// 0.
		AppRun.waitFor("the saved image", () -> new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_PICTURES), "Reader HD - Photo1.jpg").length() > 0);
	}
}
