/*
 * Checks the home-screen widgets against the stub's OLD_READER account: the list widget configured
 * for a folder, the unread badge, the ticker's next and previous steps, and clicks that open the
 * reader or the browser. ShadowAppWidgetManager creates widgets and renders their latest views.
 * click presses a view and returns what its PendingIntent started, and handle runs
 * RefreshWidgetService on it. Expected values come from the stub account where it can tell,
 * otherwise from fixed seed titles.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.soltato.reader.appwidget.BadgeWidgetProvider;
import com.soltato.reader.appwidget.ListWidgetConfigure;
import com.soltato.reader.appwidget.ListWidgetProvider;
import com.soltato.reader.appwidget.ListWidgetService;
import com.soltato.reader.appwidget.TickerWidgetConfigure;
import com.soltato.reader.appwidget.TickerWidgetProvider;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.service.RefreshWidgetService;
import com.soltato.reader.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widgets against the stub server, signed in to The Old Reader and synced.
 */
@RunWith(com.soltato.reader.ReaderTestRunner.class)
public class WidgetsTest {

    private StubServer stub;
    private StubServer.Account account;
    private Application app;
    /**
     * Robolectric's AppWidgetManager shadow: createWidget makes widgets for a provider and
     * getViewFor renders a widget's current views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void signInAndSync() throws Exception {
        stub = UiWait.startStub();
        UiWait.signInAndSync(stub);
        account = stub.account(StubServer.OLD_READER);
        app = (Application) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void listWidgetConfiguredForTagShowsItsUnreadArticles() {
        int id = widgets.createWidget(ListWidgetProvider.class, R.layout.widget_list);
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ListWidgetConfigure.class, configure).setup().get();
        // Picks the News folder row, asks for unread articles only and confirms; the configure
        // screen must finish with RESULT_OK.
        groupRow((ExpandableListView) screen.findViewById(R.id.tagListView), "News").performClick();
        screen.findViewById(R.id.view_unread_items_only).performClick();
        screen.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Intent adapter = new Intent(app, ListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The list widget's rows come from the factory ListWidgetService returns for an intent
        // carrying the widget id; onDataSetChanged loads them before counting.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(ListWidgetService.class)
                .onGetViewFactory(adapter);
        rows.onDataSetChanged();
        List<String> titles = new ArrayList<String>();
        // The last row is "more".
        for (int i = 0; i < rows.getCount() - 1; i++) {
            // Each row's RemoteViews is applied to a real view so its title can be read.
            titles.add(text(rows.getViewAt(i).apply(app, null), R.id.widget_title));
        }
        // The stub's unread entries of the feeds filed in News or that carry the News label.
        String news = "user/" + account.userId() + "/label/News";
        // The or counts an entry once even when its feed is in News and the entry also carries the
        // label. For example, 3 unread entries in a News feed plus 1 labelled entry elsewhere give
        // 4.
        int unread = 0;
        for (String feed : account.subscriptions()) {
            for (String entry : account.entryIds(feed)) {
                if (!account.isRead(entry) && (account.labelsOf(feed).contains("News") || account.tags(entry).contains(news))) unread++;
            }
        }
        assertEquals(unread, titles.size());
        assertTrue(titles.contains("Ten tips for faster spreadsheets"));
    }

    @Test
    public void badgeShowsUnreadCountAndFollowsSync() {
        int id = widgets.createWidget(BadgeWidgetProvider.class, R.layout.widget_badge);
        // The expected text is the stub account's unreadCount(null) as a decimal string.
        assertEquals(String.valueOf(account.unreadCount(null)), text(widgets.getViewFor(id), R.id.unreadCount));

        // Two new articles go into one feed, and the badge is read right after syncNow, with no
        // wait.
        account.addArticles("http://news.example.com/rss", 2);
        SyncManager.getInstance().syncNow();
        assertEquals(String.valueOf(account.unreadCount(null)), text(widgets.getViewFor(id), R.id.unreadCount));
    }

    @Test
    public void tickerStepsToNextAndPreviousArticle() {
        int id = widgets.createWidget(TickerWidgetProvider.class, R.layout.widget_ticker);
        // The ticker starts on a fixed seed title; next and prev each go through
        // RefreshWidgetService, so prev must bring back the first article.
        assertEquals("A phone that lasts a week on one charge", text(widgets.getViewFor(id), R.id.widget_title));

        handle(click(widgets.getViewFor(id), R.id.next));
        assertEquals("City council approves the new riverside park", text(widgets.getViewFor(id), R.id.widget_title));
        handle(click(widgets.getViewFor(id), R.id.prev));
        assertEquals("A phone that lasts a week on one charge", text(widgets.getViewFor(id), R.id.widget_title));
    }

    @Test
    public void widgetClickOpensArticleInTheReader() throws Exception {
        int id = widgets.createWidget(TickerWidgetProvider.class, R.layout.widget_ticker);

        // The item view's intent targets MainActivity; AppRun launches it and waits until an
        // article is shown.
        Intent open = click(widgets.getViewFor(id), R.id.widget_item);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity reader = AppRun.launch(open).get();
        AppRun.waitFor("the article in the reader", () -> AppRun.shownArticle(reader) != null);
        assertEquals("A phone that lasts a week on one charge", AppRun.shownArticle(reader).title);
    }

    @Test
    public void widgetClickInBrowserModeOpensArticleLinkAndMarksItRead() {
        int id = widgets.createWidget(TickerWidgetProvider.class, R.layout.widget_ticker);
        // Browser mode is chosen in the ticker's configure screen before the item is clicked.
        Activity configure = Robolectric.buildActivity(TickerWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        configure.findViewById(R.id.view_items_in_browser).performClick();
        configure.findViewById(R.id.ok).performClick();
        // The entry the test expects the stub to see marked read once the item is opened.
        String entry = account.entryIds("http://tech.example.net/feed").get(0);

        Intent open = click(widgets.getViewFor(id), R.id.widget_item);
        assertEquals(ViewItemActivity.class.getName(), open.getComponent().getClassName());
        // Only create() is run: ViewItemActivity starts the ACTION_VIEW intent from its creation,
        // and the link must lie under the stub's base URL.
        Robolectric.buildActivity(ViewItemActivity.class, open).create();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(stub.baseUrl()));
        // Marking read reaches the stub from another thread, so the test waits for it.
        UiWait.until("the stub to see the article read", () -> account.isRead(entry));
    }

    /** Clicks a widget view and returns the intent its PendingIntent started. */
    private Intent click(View root, int viewId) {
        // Started services are cleared first, so a service taken next comes from this click; the
        // activity queue is read only when no service was started.
        shadowOf(app).clearStartedServices();
        root.findViewById(viewId).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        return service != null ? service : shadowOf(app).getNextStartedActivity();
    }

    private void handle(Intent intent) {
        // Runs the intent service on this thread, so the widget's views are updated when this
        // returns.
        Robolectric.buildIntentService(RefreshWidgetService.class, intent).create().handleIntent();
    }

    private static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    /** The row of the tag or top-level feed with this title, as the list's adapter makes it. */
    private static View groupRow(ExpandableListView list, String title) {
        // Only groups are searched, and the row view is built collapsed; the test fails when no
        // group has the title.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (title.equals(((TreeNode) adapter.getGroup(g)).title)) return adapter.getGroupView(g, false, null, list);
        }
        throw new AssertionError("no row " + title);
    }
}
