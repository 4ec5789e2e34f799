/*
 * Runs the setup screen for one home-screen widget: it reads the widget id from the launching
 * intent, loads that widget's settings, and shows a feed and tag tree with option controls whose
 * listeners edit the shared settings object in place. Nothing is stored until the OK handler calls
 * saveAndFinish, which persists the settings, asks the provider to redraw and returns the id with
 * RESULT_OK. Subclasses supply the provider and may change the layout and which options appear.
 */
package com.soltato.reader.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.soltato.reader.R;
import com.soltato.reader.adapter.ExpandableFeedAdapter;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.TreeNode;

import java.util.ArrayList;

public abstract class WidgetConfigure extends Activity {

	/**
	 * Stays 0 when the intent has no extras; 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so
	 * onCreate then finishes.
	 */
	int widgetId = 0;
	WidgetSettings settings = new WidgetSettings();
	private ExpandableListView expandableList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.WidgetConfigureDialog);
		// Set before anything else so that leaving by back or cancel reports a cancel, and the
		// host then drops the widget.
		this.setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();
		else settings = loadSettings(this, widgetId);
		setContentView(getLayoutId());

		expandableList = (ExpandableListView) findViewById(R.id.tagListView);
		ArrayList tagList = ReaderStore.loadSubscriptionList(this, false, null);
		ExpandableFeedAdapter tagAdapter = new ExpandableFeedAdapter(this, expandableList, tagList,
				R.layout.tag_sidebar, R.layout.feed_sidebar, R.style.UnreadTagTextSidebar, R.style.ReadTagTextSidebar);
		expandableList.setAdapter(tagAdapter);
		selectInitialItem(tagList, settings.tagId, settings.feedId);
		tagAdapter.setOnGroupClickListener(new WidgetGroupClickListener(this));
		expandableList.setOnChildClickListener(new WidgetChildClickListener(this));

		Spinner s = (Spinner) findViewById(R.id.number_of_items);
		if(s != null){
			if(!isItemCountEnabled()){
				s.setVisibility(View.GONE);
				View v = findViewById(R.id.number_of_items_label);
				if(v != null) v.setVisibility(View.GONE);
			}else{
				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(this, R.array.widget_items, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s.setAdapter(adapter);
				selectAdapterItem(s, adapter);
				s.setOnItemSelectedListener(new WidgetItemCountListener(this));
			}
		}
		CheckedTextView option = (CheckedTextView) findViewById(R.id.view_unread_items_only);
		if(option != null){
			option.setOnClickListener(new WidgetUnreadToggleListener(this));
			option.setChecked(settings.viewUnreadOnly);
		}
		option = (CheckedTextView) findViewById(R.id.view_items_in_browser);
		if(option != null){
			option.setOnClickListener(new WidgetBrowserToggleListener(this));
			option.setChecked(settings.viewInBrowser);
		}
		option = (CheckedTextView) findViewById(R.id.show_image);
		if(option != null && isImageOptionEnabled()){
			option.setVisibility(View.VISIBLE);
			option.setOnClickListener(new WidgetImageToggleListener(this));
			option.setChecked(settings.showImage);
		}
		s = (Spinner) findViewById(R.id.font_size);
		if(s != null){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.widget_font_size_titles, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);
			int fontSizes[] = getResources().getIntArray(R.array.widget_font_size_values);
			selectIntItem(s, fontSizes);
			s.setOnItemSelectedListener(new WidgetFontSizeListener(this, fontSizes));
		}
		SeekBar sk = (SeekBar) findViewById(R.id.background_transparency);
		if(sk != null){
			sk.setOnSeekBarChangeListener(new WidgetTransparencyListener(this));
			// The bar shows transparency rather than alpha: progress is 255 minus backgroundAlpha,
			// so the default 128 gives 127 and an opaque 255 gives 0.
			sk.setProgress(255 - settings.backgroundAlpha);
		}
		((Button) findViewById(R.id.ok)).setOnClickListener(new WidgetSaveClickListener(this));
		((Button) findViewById(R.id.cancel)).setOnClickListener(new WidgetCancelClickListener(this));
	}

	/**
	 * An overriding layout must still hold tagListView, ok and cancel, which onCreate uses without
	 * null checks.
	 */
	protected int getLayoutId(){
		return R.layout.widget_configure;
	}

	/**
	 * Matches numberOfItems as decimal text against each entry, e.g. 20 selects an entry "20";
	 * with no match the selection is left as is.
	 */
	private void selectAdapterItem(Spinner spinner, ArrayAdapter adapter){
		int count = adapter.getCount();
		String settingValue = String.valueOf(settings.numberOfItems);
		for(int i = 0; i < count; i++){
			String adapterValue = ((CharSequence) adapter.getItem(i)).toString();
			if(adapterValue.equals(settingValue)){
				spinner.setSelection(i);
				break;
			}
		}
	}

	private void selectIntItem(Spinner sp, int[] values){
		int i = 0;
		int len = values.length;
		for(; i < len; i++){
			if(values[i] == settings.fontSize){
				sp.setSelection(i);
				break;
			}
		}
	}

	private void selectInitialItem(ArrayList list, int tagId, int feedId){
		int len = list.size();
		for(int i = 0; i < len; i++){
			// The test below reads as (feed node with id feedId) or (non-feed node with id tagId
			// while feedId is -1), since && binds tighter than ||; e.g. tagId 5, feedId -1 selects
			// a top-level tag with id 5.
			TreeNode item = (TreeNode) list.get(i);
			// node type 3 is a feed
			if(item.type == 3 && item.id == feedId || item.type != 3
					&& feedId == -1 && item.id == tagId){
				int pos = expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
				expandableList.setItemChecked(pos, true);
				expandableList.setSelection(pos);
				break;
			}else if(item.children != null && item.children.size() > 0){
				ArrayList children = item.children;
				int childLen = children.size();
				for(int c = 0; c < childLen; c++){
					TreeNode child = (TreeNode) children.get(c);
					if(child.type == 3 && child.id == feedId){
						// The group is expanded before taking the child's flat position, since
						// children of a collapsed group have no visible row; return then leaves
						// both loops.
						expandableList.expandGroup(i);
						int pos = expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, c));
						expandableList.setItemChecked(pos, true);
						expandableList.setSelection(pos);
						return;
					}
				}
			}
		}
	}

	protected boolean isItemCountEnabled(){
		return true;
	}

	protected boolean isImageOptionEnabled(){
		return false;
	}

	/**
	 * A feed node sets feedId and resets tagId to -1, any other node does the reverse, e.g. a tag
	 * with id 4 gives tagId 4 and feedId -1.
	 */
	protected void applySelection(TreeNode item){
		if(item.type == 3){
			settings.tagId = -1;
			settings.feedId = item.id;
		}else{
			settings.tagId = item.id;
			settings.feedId = -1;
		}
	}
	
	/**
	 * Settings are committed before the provider's onUpdate runs, so code reading them through
	 * loadSettings sees the new values, and the result is set before finish so the host gets
	 * RESULT_OK with the id.
	 */
	final void saveAndFinish(WidgetSettings settings){
		settings.save(this, widgetId);
		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		getWidgetProvider().onUpdate(this, awm, new int[] { widgetId });
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		this.setResult(RESULT_OK, result);
		finish(); 
	}

	protected abstract AppWidgetProvider getWidgetProvider();

	/**
	 * If the shared file holds a legacy string under "widget_<id>", that string is used once and
	 * moved to the per-widget file. Otherwise the per-widget file is read, named with the id
	 * appended, e.g. "...WidgetConfigure7" for widget 7.
	 */
	public static WidgetSettings loadSettings(Context context, int widgetId){
		SharedPreferences p = context
				.getSharedPreferences("com.soltato.reader.appwidget.WidgetConfigure", Context.MODE_PRIVATE);
		WidgetSettings settings;
		if(p.contains("widget_" + widgetId)){
			// migrate the old single-string format to per-widget preferences
			settings = WidgetSettings.parse(p.getString("widget_" + widgetId, null));
			// Clearing first drops stale keys from the per-widget file before save writes all
			// eight fields.
			WidgetSettings.clearSaved(context, widgetId);
			settings.save(context, widgetId);
			// Removing the legacy key sends later loads to the per-widget branch.
			p.edit().remove("widget_" + widgetId).commit();
		}else{
			settings = new WidgetSettings(context, widgetId);
		}
		return settings;
	}


}
