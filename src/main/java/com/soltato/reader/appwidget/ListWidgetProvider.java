package com.soltato.reader.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import com.soltato.reader.MainActivity;
import com.soltato.reader.R;
import com.soltato.reader.ViewItemActivity;
import com.soltato.reader.service.RefreshWidgetService;

/**
 * A list of the articles chosen by the widget's settings, with refresh and mark-all-as-read
 * buttons. The rows come from the widget's RemoteViewsService; a tapped row fills in the
 * ViewItemActivity template, or with "open items in the browser" off the MainActivity one.
 */
public class ListWidgetProvider extends AppWidgetProvider{

	private final int layoutId;
	private final int viewId;
	private final Class service;

	public ListWidgetProvider(){
		this(R.layout.widget_list, R.id.list_view, ListWidgetService.class);
	}

	ListWidgetProvider(int layoutId, int viewId, Class service){
		this.layoutId = layoutId;
		this.viewId = viewId;
		this.service = service;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
		for(int appWidgetId : appWidgetIds){
			WidgetSettings settings = WidgetConfigure.loadSettings(context, appWidgetId);
			RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
			views.setInt(R.id.widget_background, "setBackgroundColor", Color.argb(settings.backgroundAlpha, 0, 0, 0));

			Intent adapter = new Intent(context, service);
			adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Intents that differ only in extras are one to the host, so the data tells widgets apart.
			adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
			views.setRemoteAdapter(viewId, adapter);
			views.setPendingIntentTemplate(viewId,
					PendingIntent.getActivity(context, appWidgetId, openIntent(context, settings), PendingIntent.FLAG_UPDATE_CURRENT));

			Intent refresh = new Intent(context, RefreshWidgetService.class);
			refresh.setAction("com.soltato.reader.action.WIDGET_REFRESH_ACTION");
			refresh.putExtra("com.soltato.reader.EXTRA_TAG", settings.tagId);
			refresh.putExtra("com.soltato.reader.EXTRA_FEED", settings.feedId);
			refresh.putExtra("com.soltato.reader.EXTRA_VIEW_ID", viewId);
			refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			views.setOnClickPendingIntent(R.id.refresh,
					PendingIntent.getService(context, appWidgetId, refresh, PendingIntent.FLAG_UPDATE_CURRENT));
			// Only the list layout has this button: the service refreshes R.id.list_view after marking.
			Intent markRead = new Intent(context, RefreshWidgetService.class);
			markRead.setAction("com.soltato.reader.action.WIDGET_MARK_AS_READ_ACTION");
			markRead.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			views.setOnClickPendingIntent(R.id.mark_as_read,
					PendingIntent.getService(context, appWidgetId, markRead, PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * What a tapped article of a widget opens: its link through ViewItemActivity when the widget
	 * opens items in the browser, otherwise the app's reader.
	 */
	static Intent openIntent(Context context, WidgetSettings settings){
		return settings.viewInBrowser ? new Intent(context, ViewItemActivity.class)
				: new Intent("com.soltato.reader.action.WIDGET_LAUNCH_ACTION", null, context, MainActivity.class);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds){
		for(int appWidgetId : appWidgetIds){
			WidgetSettings.clearSaved(context, appWidgetId);
		}
	}

}
