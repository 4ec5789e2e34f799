/*
 * Draws one article per widget id in updateWidget, which onUpdate calls with no article and other
 * callers may call with a chosen one. Settings come from WidgetConfigure.loadSettings and are
 * cleared in onDeleted when the widget goes. Refresh, prev and next all target
 * RefreshWidgetService with the feed, tag and widget id; prev and next also carry the shown
 * article's id and a direction byte.
 */
package com.soltato.reader.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.soltato.reader.R;
import com.soltato.reader.content.projection.ItemListQuery;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.service.RefreshWidgetService;
import com.soltato.reader.util.HtmlUtils;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * One article of the configured feed or tag, with buttons that step to the previous or next one
 * and refresh. A tap on the article opens it through ViewItemActivity, or with "open items in the
 * browser" off in MainActivity's reader.
 */
public class TickerWidgetProvider extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
		for(int appWidgetId : appWidgetIds){
			// With a null item each widget fetches its own first article, so a system update
			// always returns to the top of the list.
			updateWidget(context, appWidgetManager, appWidgetId, null);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds){
		for(int appWidgetId : appWidgetIds){
			WidgetSettings.clearSaved(context, appWidgetId);
		}
	}

	/**
	 * Shows item, or with a null item the first article the widget's settings select.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Article item){
		WidgetSettings settings = WidgetConfigure.loadSettings(context, appWidgetId);
		if(item == null){
			// Mode 2 with no anchor and a limit of 1 asks for the single topmost item in
			// ItemQuery's newest-first order.
			ArrayList list = ReaderStore.loadItems(new ItemQuery(settings.feedId, settings.tagId,
					settings.viewUnreadOnly, null, (byte) 2, 1), new ItemListQuery(), ReaderStore.allFeedsQuery);
			if(list.size() > 0) item = (Article) list.get(0);
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ticker);
		// Black tinted by the saved alpha: backgroundAlpha 200 gives ARGB (200, 0, 0, 0).
		views.setInt(R.id.widget_item, "setBackgroundColor", Color.argb(settings.backgroundAlpha, 0, 0, 0));
		views.setFloat(R.id.widget_title, "setTextSize", settings.fontSize);
		Intent refresh = new Intent(context, RefreshWidgetService.class);
		refresh.setAction("com.soltato.reader.action.WIDGET_REFRESH_ACTION");
		refresh.putExtra("com.soltato.reader.EXTRA_TAG", settings.tagId);
		refresh.putExtra("com.soltato.reader.EXTRA_FEED", settings.feedId);
		refresh.putExtra("com.soltato.reader.EXTRA_WIDGET_TYPE", 2);
		refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// button always carries the current feed and tag.
		views.setOnClickPendingIntent(R.id.refresh,
				PendingIntent.getService(context, appWidgetId, refresh, PendingIntent.FLAG_UPDATE_CURRENT));
		// The whole layout is replaced on each update, so with no article the item tap and the
		// prev and next buttons get no action.
		if(item == null){
			views.setTextViewText(R.id.widget_title, context.getString(R.string.no_items));
		}else{
			views.setTextViewText(R.id.widget_title, HtmlUtils.stripHtml(item.title));
			// A tag list with a positive id shows its name; otherwise the item's source title is
			// shown.
			views.setTextViewText(R.id.widget_source, item.tagList.id > 0 ? item.tagList.name : item.sourceTitle);
			// An article from today shows only its short time; older ones show a medium date.
			views.setTextViewText(R.id.widget_date, DateUtils.formatSameDayTime(item.publishedAt,
					System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT));
			Intent open = ListWidgetProvider.openIntent(context, settings);
			open.putExtra("com.soltato.reader.EXTRA_ITEM", item.id);
			views.setOnClickPendingIntent(R.id.widget_item,
					PendingIntent.getActivity(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT));
			// Both buttons send the same action, so their request codes tell them apart.
			views.setOnClickPendingIntent(R.id.prev, changeItem(context, appWidgetId * 2, appWidgetId, settings, item, (byte) 1));
			// For widget 5 prev uses request code 10 and next 11; refresh and open use 5, kept
			// apart as a service and an activity intent.
			views.setOnClickPendingIntent(R.id.next, changeItem(context, appWidgetId * 2 + 1, appWidgetId, settings, item, (byte) 2));
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * item must be non-null, since its id goes into the intent.
	 */
	private static PendingIntent changeItem(Context context, int requestCode, int appWidgetId, WidgetSettings settings,
			Article item, byte action){
		Intent intent = new Intent(context, RefreshWidgetService.class);
		intent.setAction("com.soltato.reader.action.WIDGET_CHANGE_ITEM_ACTION");
		intent.putExtra("com.soltato.reader.EXTRA_TAG", settings.tagId);
		intent.putExtra("com.soltato.reader.EXTRA_FEED", settings.feedId);
		intent.putExtra("com.soltato.reader.EXTRA_ITEM", item.id);
		intent.putExtra("com.soltato.reader.EXTRA_ACTION", action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
