/*
 * Handles widget requests one at a time on an IntentService worker thread. The intent action
 * selects one of three tasks: refreshing a feed's content, marking a widget's items as read, or
 * stepping a ticker widget to another item. Widget, feed, tag and item ids come from intent extras
 * and default to -1 when absent. Each task reads data through ReaderStore, then redraws through
 * AppWidgetManager or TickerWidgetProvider. Unknown actions are ignored, and any exception is
 * printed instead of escaping the service.
 */
package com.soltato.reader.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.soltato.reader.Application;
import com.soltato.reader.R;
import com.soltato.reader.ReaderConstants;
import com.soltato.reader.appwidget.TickerWidgetProvider;
import com.soltato.reader.appwidget.WidgetConfigure;
import com.soltato.reader.appwidget.WidgetSettings;
import com.soltato.reader.content.projection.ItemListQuery;
import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.model.Article;

import java.util.ArrayList;

/**
 * Service handles updating widgets. Performs actions such as refreshing the
 * widget or marking list items as read.
 * 
 */
public class RefreshWidgetService extends IntentService {

    public RefreshWidgetService() {
        super("RefreshWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Dispatch on the requested action.
            String action = intent.getAction();
            if ("com.soltato.reader.action.WIDGET_REFRESH_ACTION".equals(action)) {
                refreshWidget(intent);
            } else if ("com.soltato.reader.action.WIDGET_MARK_AS_READ_ACTION".equals(action)) {
                markItemAsRead(intent);
            } else if ("com.soltato.reader.action.WIDGET_CHANGE_ITEM_ACTION".equals(action)) {
                changeWidgetItem(intent);
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Marks all items currently showing by the widget as read.
     */
    protected void markItemAsRead(Intent intent) {
        // Extract widget id and update database.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // Builds the item query from the widget's stored settings, using its feed, tag,
        // unread-only flag and item count, with no anchor item and mode byte 2.
        WidgetSettings settings = WidgetConfigure.loadSettings(this, appWidgetId);
        ItemListQuery collector = new ItemListQuery();
        ItemQuery q = new ItemQuery(settings.feedId, settings.tagId, settings.viewUnreadOnly, null, (byte) 2, settings.numberOfItems);
        ArrayList items = ReaderStore.loadItems(q, collector, ReaderStore.allFeedsQuery);
        // Marks every loaded item read in one call through the current connection mode, passing
        // along the widget's tag and feed.
        Application.getInstance().getConnectionMode().markAsRead(items, false, settings.tagId, settings.feedId,
                                   ReaderConstants.DEFAULT_MARK_MODE, null);

        // Update manager.
        if (appWidgetId != -1) {
            // The list is told to reload only for a real widget id; with -1 the items are still
            // marked but nothing is redrawn.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
        }
    }

    /**
     * Updates widgets content with form current feed or all feeds.
     */
    protected void refreshWidget(Intent intent) {
        // Extract parameters.
        int tagId = intent.getIntExtra("com.soltato.reader.EXTRA_TAG", -1);
        int feedId = intent.getIntExtra("com.soltato.reader.EXTRA_FEED", -1);
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        int widgetType = intent.getIntExtra("com.soltato.reader.EXTRA_WIDGET_TYPE", 1);
        // The feed refresh runs synchronously on this worker thread before any widget is notified,
        // so the widget reloads data that is already refreshed.
        SyncManager.getInstance().refreshFeed(tagId, feedId);

        // Update manager.
        if (appWidgetId != -1) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Type 1, the default, is a collection widget whose view (list_view unless overridden)
            // is told its data changed. Type 2 is a ticker redrawn through TickerWidgetProvider
            // with no specific item. Other types are refreshed but not redrawn.
            if (widgetType == 1) {
                int viewId = intent.getIntExtra("com.soltato.reader.EXTRA_VIEW_ID", R.id.list_view);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewId);
            } else if (widgetType == 2) {
                TickerWidgetProvider.updateWidget(this, appWidgetManager, appWidgetId, null);
            }
        }
    }

    /**
     * Updates ticker widget to display next or previous item from current.
     */
    protected void changeWidgetItem(Intent intent) {
        // Extract parameters.
        int tagId = intent.getIntExtra("com.soltato.reader.EXTRA_TAG", -1);
        int feedId = intent.getIntExtra("com.soltato.reader.EXTRA_FEED", -1);
        // Without a positive item id there is no anchor item, and the method does nothing.
        int itemId = intent.getIntExtra("com.soltato.reader.EXTRA_ITEM", -1);
        byte action = intent.getByteExtra("com.soltato.reader.EXTRA_ACTION", (byte) 2);
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        // Update manager.
        if (itemId > 0) {
            // Load the last item.
            Article item = ReaderStore.loadItem(itemId, ReaderStore.itemStateQuery, ReaderStore.allFeedsQuery);

            // Load next or previous item.
            WidgetSettings settings = new WidgetSettings(this, appWidgetId);
            // The current item serves as the anchor, with the action byte (default 2) and a limit
            // of 1, so the query returns at most the single next or previous item.
            ItemQuery iq = new ItemQuery(feedId, tagId, settings.viewUnreadOnly,
                           item, action, 1);
            ItemListQuery ic = new ItemListQuery();
            ArrayList items = ReaderStore.loadItems(iq, ic, ReaderStore.allFeedsQuery);
            // When no item lies in that direction, the widget keeps showing the current one.
            if (items.size() > 0) {
                TickerWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId, (Article) items.get(0));
            }
        }
    }

}
