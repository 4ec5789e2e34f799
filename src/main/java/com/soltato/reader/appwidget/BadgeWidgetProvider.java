package com.soltato.reader.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.soltato.reader.R;
import com.soltato.reader.ViewItemActivity;
import com.soltato.reader.image.ReaderStore;

/**
 * The app icon with the unread count of the configured feed, tag or of all items. A tap opens the
 * app on that feed or tag.
 */
public class BadgeWidgetProvider extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
		for(int appWidgetId : appWidgetIds){
			WidgetSettings settings = WidgetConfigure.loadSettings(context, appWidgetId);
			int count;
			if(settings.feedId != -1) count = ReaderStore.unreadCountForFeed(settings.feedId);
			else if(settings.tagId != -1) count = ReaderStore.unreadCountForTag(settings.tagId);
			else count = ReaderStore.unreadCountAll();
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_badge);
			views.setTextViewText(R.id.unreadCount, String.valueOf(count));
			Intent open = new Intent(context, ViewItemActivity.class);
			open.putExtra("com.soltato.reader.EXTRA_TAG", settings.tagId);
			open.putExtra("com.soltato.reader.EXTRA_FEED", settings.feedId);
			views.setOnClickPendingIntent(R.id.widget_item,
					PendingIntent.getActivity(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds){
		for(int appWidgetId : appWidgetIds){
			WidgetSettings.clearSaved(context, appWidgetId);
		}
	}

}
