/*
 * Builds the rows of a widget's scrolling list. It reads the widget id from the intent and loads
 * articles for that widget's settings, either on the host's onDataSetChanged call or lazily on the
 * first getViewAt. Each article becomes a row with title, source, date, read color and optional
 * image; when a more layout id is given, one extra row follows the articles. Each returned row
 * gets a fill-in intent carrying the item id and the widget's feed and tag ids.
 */
package com.soltato.reader.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.soltato.reader.R;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.content.projection.ItemListQuery;
import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.reader.util.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

class WidgetItemsFactory implements RemoteViewsService.RemoteViewsFactory{

	private Context context;
	/**
	 * Set by loadItems, so getViewAt loads only when no load has happened yet.
	 */
	private boolean dataLoaded;
	private int widgetId;
	private List items = new ArrayList();
	private ImageLoader imageLoader;
	/**
	 * -1 means no layout; each optional layout is used only when its id is greater than 0.
	 */
	private int loadingLayoutId = -1;
	private int moreLayoutId = -1;
	private int itemLayoutId;
	private WidgetSettings settings;
	private int imageWidth;
	private int imageHeight;
	private boolean useFontSize;
	private Bitmap placeholder;


	public WidgetItemsFactory(Context context, Intent intent, int itemLayoutId, int loadingLayoutId, int imageWidth,
			int imageHeight, int placeholderResId, int moreLayoutId, boolean useFontSize){
		dataLoaded = false;
		this.context = context;
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		imageLoader = ImageLoader.getInstance();
		this.loadingLayoutId = loadingLayoutId;
		this.itemLayoutId = itemLayoutId;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// placeholderResId must name a bitmap drawable, or this cast fails.
		this.placeholder = ((BitmapDrawable) context.getResources().getDrawable(placeholderResId)).getBitmap();
		settings = WidgetConfigure.loadSettings(context, widgetId);
		this.moreLayoutId = moreLayoutId;
		this.useFontSize = useFontSize;
	}

	@Override
	public void onCreate(){}

	@Override
	public void onDestroy(){
		items.clear();
		if(placeholder != null) placeholder.recycle();
		placeholder = null;
	}

	@Override
	public int getCount(){
		// Example: 20 articles plus a more layout give 21 rows, the last being the more row.
		int len = items.size();
		if(moreLayoutId > 0) len++;
		return len;
	}

	@Override
	public RemoteViews getViewAt(int position){
		RemoteViews row = null;
		WidgetItem item = null;
		if(!dataLoaded) loadItems();
		// Positions matching neither the more row nor an article return null with no fill-in
		// intent.
		if(moreLayoutId > 0 && position == getCount() - 1){
			row = new RemoteViews(context.getPackageName(), moreLayoutId);
			row.setTextViewText(R.id.widget_title, context.getString(R.string.more_items));
			if(useFontSize) row.setFloat(R.id.widget_title, "setTextSize", settings.fontSize);
		}else if(position < items.size()){
			item = (WidgetItem) items.get(position);
			row = new RemoteViews(context.getPackageName(), itemLayoutId);
			row.setTextViewText(R.id.widget_title, HtmlUtils.stripHtml(item.title));
			Resources res = context.getResources();
			row.setTextColor(R.id.widget_title, item.read ? res.getColor(R.color.widget_read_title_color) : res
					.getColor(R.color.widget_unread_title_color));
			row.setTextViewText(R.id.widget_source, item.source);
			row.setTextViewText(R.id.widget_date, item.date);
			if(useFontSize) row.setFloat(R.id.widget_title, "setTextSize", settings.fontSize);
			if(settings.showImage){
				row.setViewVisibility(R.id.widget_image, View.VISIBLE);
				boolean hidden = true;
				try{
					Bitmap bitmap = null;
					String url = item.imageUrl;
					if(url != null && url.length() > 0){
						if(url.startsWith("file://")){
							row.setImageViewUri(R.id.widget_image, Uri.parse(url));
							hidden = false;
						}else bitmap = imageLoader.getBitmap(url, imageWidth, imageHeight);
					}
					if(bitmap != null) row.setImageViewBitmap(R.id.widget_image, bitmap);
					else if(hidden) row.setViewVisibility(R.id.widget_image, View.GONE);
				}catch(Throwable t){}
			}else{
				row.setViewVisibility(R.id.widget_image, View.GONE);
			}
		}else{
			return row;
		}
		Intent fillInIntent = new Intent();
		Bundle extras = new Bundle();
		// The more row has no article and sends item id -1.
		extras.putInt("com.soltato.reader.EXTRA_ITEM", item != null ? item.id : -1);
		extras.putInt("com.soltato.reader.EXTRA_FEED", settings.feedId);
		extras.putInt("com.soltato.reader.EXTRA_TAG", settings.tagId);
		fillInIntent.putExtras(extras);
		row.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
		return row;
	}

	@Override
	public RemoteViews getLoadingView(){
		// Null lets the host use its default loading view.
		return loadingLayoutId > 0 ? new RemoteViews(context.getPackageName(), loadingLayoutId) : null;
	}

	@Override
	public int getViewTypeCount(){
		return moreLayoutId > 0 ? 2 : 1;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public boolean hasStableIds(){
		return true;
	}

	@Override
	public void onDataSetChanged(){
		// loadItems sets dataLoaded, so getViewAt does not load again after this.
		loadItems();
	}

	/**
	 * Settings are reloaded on every load, so changes saved by the configuration screen take
	 * effect on the next refresh.
	 */
	private void loadItems(){
		dataLoaded = true;
		items.clear();
		settings = WidgetConfigure.loadSettings(context, widgetId);
		ItemListQuery collector = new ItemListQuery();
		ArrayList list = ReaderStore.loadItems(new ItemQuery(settings.feedId, settings.tagId,
				settings.viewUnreadOnly, null, (byte) 2, settings.numberOfItems),
				collector, ReaderStore.allFeedsQuery);
		ImageCache ic = ImageCache.getInstance();
		for(Article article : (ArrayList<Article>) list){
			// A tag with a positive id gives the source label; otherwise the article's own source
			// title is used.
			String source = (article.tagList.id > 0 ? article.tagList.name : article.sourceTitle);
			// Today's articles show only the time, older ones only the date.
			String date = DateUtils.formatSameDayTime(article.publishedAt, System.currentTimeMillis(),
					DateFormat.MEDIUM, DateFormat.SHORT).toString();
			String iconUrl = null;
			if(article.imageUrl != null && article.imageUrl.length() > 0){
				iconUrl = article.imageUrl;
			}else{
				iconUrl = ic.getIconPath(article.tagList.name);
				if(iconUrl != null) iconUrl = "file://" + iconUrl;
			}
			items.add(new WidgetItem(article.id, article.title, article.link, iconUrl, source, date,
					article.isRead()));
		}
	}

}
