/*
 * Keeps the reader app's settings in Android SharedPreferences and exposes each one through static
 * getters and setters. Most settings live in one main file named after the package; per-feed
 * options live in files named "feed_" plus the feed id, per-tag state in "tag_" plus the tag id,
 * and the set of feeds excluded from sync in a separate feeds file. setDefaults writes a complete
 * set of values, while addMissingDefaults only fills keys that are absent. exportSettingsJson and
 * importSettingsJson move the main file and the per-feed options to and from JSON, and serverUrl
 * rewrites remote URLs to point at a configured server. Every method opens its preferences through
 * the context captured when the class is loaded.
 */
package com.soltato.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.soltato.reader.content.projection.FeedQuery;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.TagList;
import com.soltato.reader.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

	/**
	 * Becomes the package name followed by "_preferences" once the static initializer runs, and
	 * names the main preferences file that nearly every method opens.
	 */
	public static String prefsName = "_preferences";
	/**
	 * Names the file that holds only the "dont_sync" string set. Unlike prefsName, it is not
	 * prefixed with the package name.
	 */
	public static String feedsPrefsName = "_feeds_preferences";
	private static Context context;

	/**
	 * The stored "theme" string is parsed as an index into this array of 11 styles, so only values
	 * 0 through 10 select a style. For example, "4" selects AppTheme_Light_GrayIcons.
	 */
	private static final int[] themeStyles = { R.style.AppTheme_Light, R.style.AppTheme_Dark, R.style.AppTheme_Gray, R.style.AppTheme_Blue, R.style.AppTheme_Light_GrayIcons, R.style.AppTheme_Dark_GrayIcons, R.style.AppTheme_Gray_GrayIcons, R.style.AppTheme_Blue_GrayIcons, R.style.AppTheme_Black,
			R.style.AppTheme_Black_GrayIcons, R.style.AppTheme_Sepia };

	static {
		// The application instance is taken when the class is first loaded, and getPackageName is
		// called on it straight away, so a non-null instance must exist before any method here
		// runs.
		context = com.soltato.reader.Application.getInstance();
		prefsName = context.getPackageName() + prefsName;
	}

	public static boolean isShowWhatsNew() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("show_whats_new", false); }

	/**
	 * commit writes to disk before returning. Its boolean result is ignored here and in every
	 * other setter in this class.
	 */
	public static void setShowWhatsNew(boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("show_whats_new", value);
		editor.commit();
	}

	/**
	 * Reads true when the key has never been written; setDefaults is what stores false.
	 */
	public static boolean isFirstTime() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("first_time", true); }

	/**
	 * Writes every value unconditionally in one commit, overwriting anything the user had already
	 * chosen, and sets first_time to false so isFirstTime stops returning true.
	 */
	public static void setDefaults() {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

		editor.putBoolean("first_time", false);
		editor.putBoolean("auto_update", true);
		editor.putString("update_interval", "30");
		editor.putBoolean("auto_sync_on_start", true);

		editor.putBoolean("wifi_only", false);

		// Numeric settings that their getters read with getString and parse are stored as strings.
		// Writing one of these with putInt would make the later getString call throw
		// ClassCastException.
		editor.putString("keep_max_items", String.valueOf(3000));
		editor.putString("max_items_per_channel", "100");
		editor.putString("max_items_per_tag", "200");

		editor.putBoolean("download_images", false);
		editor.putBoolean("download_images_on_wifi", true);
		// 1024 * 1024 * 500 is 524,288,000, which fits in an int before it becomes a string.
		// getKeepMaxImageBytes parses it back with Long.parseLong.
		editor.putString("keep_max_image_bytes", String.valueOf(1024 * 1024 * 500));

		// sort_by is the exception among the numeric settings: it is stored with putInt and read
		// with getInt in getSortBy, so it must keep the int type.
		editor.putInt("sort_by", Constants.DEFAULT_SORT_BY);
		editor.putString("layout", "Classic");
		// getTheme reads "4" as index 4 of themeStyles, which is AppTheme_Light_GrayIcons.
		editor.putString("theme", "4");

		editor.putBoolean("show_menu_item_text", false);

		editor.putBoolean("auto_refresh_items_list", false);
		editor.putBoolean("always_show_items_of_built_in_tags", true);

		editor.putBoolean("display_feed_icon", true);

		editor.putString("font", "Roboto Light");

		// On large screens, text and titles are sized up and more items go on each page (3 to 5
		// instead of 1 to 4).
		if (DensityUtils.isLargeScreen()) {
			editor.putString("font_size", "1.2em");
			editor.putString("title_font_size", "2.6em");
			editor.putString("min_items_per_page", "3");
			editor.putString("max_items_per_page", "5");
		} else {
			editor.putString("font_size", "1.0em");
			editor.putString("title_font_size", "1.4em");
			editor.putString("min_items_per_page", "1");
			editor.putString("max_items_per_page", "4");
		}

		editor.putString("title_font", "Roboto Condensed");
		editor.putString("line_height", "170%");
		editor.putBoolean("justify_text", false);
		editor.putBoolean("auto_scale_images", true);
		editor.putBoolean("display_image_caption", false);

		editor.putString("overview_title_font", "Roboto-Condensed.ttf");
		editor.putString("overview_summary_font", "Roboto-Light.ttf");

		editor.putBoolean("notification", true);
		editor.putBoolean("notification_sound", false);
		editor.putBoolean("notification_vibrate", false);
		editor.putBoolean("notification_light", true);

		editor.putBoolean("in_app_notifications", true);

		editor.putBoolean("open_links_in_browser", false);

		// The constant is stored as a string because getMarkAllAsReadBehaviour parses it with
		// Integer.parseInt.
		editor.putString("mark_all_as_read_behaviour", String.valueOf(Constants.DEFAULT_MARK_ALL_AS_READ_BEHAVIOUR));

		editor.putString("working_mode", "offline");

		editor.putString("sort_subscriptions_by", String.valueOf(Constants.DEFAULT_SORT_SUBSCRIPTIONS_BY));

		editor.putBoolean("show_main_icon_show_hide_read", true);
		editor.putBoolean("show_main_icon_expand_compact", true);
		editor.putBoolean("show_main_icon_sort_by", true);
		editor.putBoolean("show_main_icon_mark_as_read", true);

		editor.putBoolean("show_detail_icon_share", true);
		editor.putBoolean("show_detail_icon_star", true);
		editor.putBoolean("show_detail_icon_like", true);
		editor.putBoolean("show_detail_icon_keep_unread", true);
		editor.putBoolean("show_detail_icon_edit_tags", true);
		editor.putBoolean("show_detail_icon_share_other", true);
		editor.putBoolean("show_detail_icon_mobilize", true);
		editor.putBoolean("show_detail_icon_view_original", true);
		editor.putBoolean("show_detail_icon_image_gallery", true);
		editor.putBoolean("show_detail_icon_speak", true);
		editor.putBoolean("show_detail_icon_back", true);
		editor.putBoolean("show_detail_icon_mark_as_read", true);

		editor.putBoolean("auto_mobilize_external_links", true);
		editor.putBoolean("auto_mark_previous_page_as_read", false);
		editor.putString("mark_page_as_read_on_swipe", String.valueOf(2));
		editor.putString("navigation_bar_position", "Left");
		editor.putString("mobilizer", "AskMe");
		editor.putString("mark_all_as_read_confirmation", "AllItemsOnly");
		editor.putBoolean("display_images", true);
		editor.putString("layer_type", "Default");
		editor.putString("primary_item_action", String.valueOf(Constants.DEFAULT_PRIMARY_ITEM_ACTION));
		editor.putString("secondary_item_action", String.valueOf(Constants.DEFAULT_SECONDARY_ITEM_ACTION));

		editor.putString("share_option", "0");

		editor.commit();
	}

	/**
	 * Each key, or each group of keys, is written only when a chosen key is absent, and all writes
	 * go out in a single commit. Some values differ from those in setDefaults: show_menu_item_text
	 * is true here, for example, and false there.
	 */
	public static void addMissingDefaults() {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		// Keys already present keep their values, so calling this repeatedly leaves earlier
		// choices untouched.
		if (!prefs.contains("auto_sync_on_start")) editor.putBoolean("auto_sync_on_start", true);

		if (!prefs.contains("max_items_per_channel")) editor.putString("max_items_per_channel", "100");

		if (!prefs.contains("max_items_per_tag")) editor.putString("max_items_per_tag", "200");

		if (!prefs.contains("sort_by")) editor.putInt("sort_by", Constants.DEFAULT_SORT_BY);

		if (!prefs.contains("show_menu_item_text")) editor.putBoolean("show_menu_item_text", true);

		if (!prefs.contains("auto_refresh_items_list")) editor.putBoolean("auto_refresh_items_list", true);

		if (!prefs.contains("display_feed_icon")) editor.putBoolean("display_feed_icon", true);

		if (!prefs.contains("open_links_in_browser")) editor.putBoolean("open_links_in_browser", false);

		if (!prefs.contains("download_images_on_wifi")) editor.putBoolean("download_images_on_wifi", true);

		if (!prefs.contains("notification")) editor.putBoolean("notification", true);

		if (!prefs.contains("mark_all_as_read_behaviour")) editor.putString("mark_all_as_read_behaviour", String.valueOf(Constants.DEFAULT_MARK_ALL_AS_READ_BEHAVIOUR));

		if (!prefs.contains("working_mode")) editor.putString("working_mode", "offline");

		if (!prefs.contains("sort_subscriptions_by")) editor.putString("sort_subscriptions_by", String.valueOf(Constants.DEFAULT_SORT_SUBSCRIPTIONS_BY));

		if (!prefs.contains("always_show_items_of_built_in_tags")) editor.putBoolean("always_show_items_of_built_in_tags", false);

		// The whole block of icon settings depends only on show_main_icon_show_hide_read. If that
		// key exists, none of the others are written, even when some of them are missing.
		if (!prefs.contains("show_main_icon_show_hide_read")) {
			editor.putBoolean("show_main_icon_show_hide_read", true);
			editor.putBoolean("show_main_icon_expand_compact", true);
			editor.putBoolean("show_main_icon_sort_by", true);
			editor.putBoolean("show_main_icon_mark_as_read", true);

			editor.putBoolean("show_detail_icon_share", true);
			editor.putBoolean("show_detail_icon_star", true);
			editor.putBoolean("show_detail_icon_like", true);
			editor.putBoolean("show_detail_icon_keep_unread", true);
			editor.putBoolean("show_detail_icon_edit_tags", true);
			editor.putBoolean("show_detail_icon_share_other", true);
			editor.putBoolean("show_detail_icon_mobilize", true);
			editor.putBoolean("show_detail_icon_view_original", true);
			editor.putBoolean("show_detail_icon_image_gallery", true);
			editor.putBoolean("show_detail_icon_back", true);
			editor.putBoolean("show_detail_icon_mark_as_read", true);
		}

		if (!prefs.contains("auto_scale_images")) editor.putBoolean("auto_scale_images", true);

		if (!prefs.contains("layout")) editor.putString("layout", "Classic");

		if (!prefs.contains("auto_mobilize_external_links")) editor.putBoolean("auto_mobilize_external_links", true);

		if (!prefs.contains("auto_mark_previous_page_as_read")) editor.putBoolean("auto_mark_previous_page_as_read", false);

		// mark_page_as_read_on_swipe acts as the marker for this group. The mobilizer written here
		// is "BuiltIn", whereas setDefaults writes "AskMe".
		if (!prefs.contains("mark_page_as_read_on_swipe")) {
			editor.putString("mark_page_as_read_on_swipe", String.valueOf(2));
			editor.putString("navigation_bar_position", "Left");
			editor.putString("mobilizer", "BuiltIn");
			editor.putString("mark_all_as_read_confirmation", "AllItemsOnly");
			editor.putBoolean("display_images", true);
			editor.putString("layer_type", "Default");
		}

		// The secondary action is written only together with the primary one, keyed on
		// primary_item_action.
		if (!prefs.contains("primary_item_action")) {
			editor.putString("primary_item_action", String.valueOf(Constants.DEFAULT_PRIMARY_ITEM_ACTION));
			editor.putString("secondary_item_action", String.valueOf(Constants.DEFAULT_SECONDARY_ITEM_ACTION));
		}

		if (!prefs.contains("share_option")) editor.putString("share_option", "0");

		// title_font is written only when title_font_size is absent, and it is set to "serif"
		// rather than the "Roboto Condensed" used by setDefaults.
		if (!prefs.contains("title_font_size")) {
			if (DensityUtils.isLargeScreen()) {
				editor.putString("title_font_size", "2.6em");
			} else {
				editor.putString("title_font_size", "1.4em");
			}
			editor.putString("title_font", "serif");
		}

		if (!prefs.contains("line_height")) {
			editor.putString("line_height", "170%");
		}

		if (!prefs.contains("in_app_notifications")) {
			editor.putBoolean("in_app_notifications", true);
		}

		if (!prefs.contains("show_detail_icon_speak")) {
			editor.putBoolean("show_detail_icon_speak", true);
		}

		// On a large screen only max_items_per_page ("8") is written. If min_items_per_page is
		// absent, getMinItemsPerPage then falls back to its default "3", giving a range of 3 to 8.
		if (!prefs.contains("max_items_per_page")) {
			editor.putString("overview_title_font", "NoticiaText-Bold.ttf");
			editor.putString("overview_summary_font", "sans");

			if (DensityUtils.isLargeScreen()) {
				editor.putString("max_items_per_page", "8");
			} else {
				editor.putString("min_items_per_page", "1");
				editor.putString("max_items_per_page", "4");
			}
		}

		editor.commit();
	}

	/**
	 * Reads true until setFirstSync stores a value.
	 */
	public static boolean isFirstSync() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("first_sync", true); }

	public static void setFirstSync(boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("first_sync", value);
		editor.commit();
	}

	/**
	 * Returns 0 when no sync time has been stored yet.
	 */
	public static long getLastSync() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong("last_sync", 0); }

	public static void setLastSync(long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putLong("last_sync", value);
		editor.commit();
	}

	public static void setLastServerSync(long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putLong("last_server_sync", value);
		editor.commit();
	}

	/**
	 * Reads a string and parses it on every call. The fallback "5" applies only when the key is
	 * absent, since setDefaults writes "30". A stored value that is not a whole number makes
	 * parseInt throw NumberFormatException.
	 */
	public static int getUpdateInterval() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("update_interval", "5")); }

	/**
	 * The fallback here is "200", while both setDefaults and addMissingDefaults write "100".
	 */
	public static int getMaxItemsPerChannel() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("max_items_per_channel", "200")); }

	public static int getMaxItemsPerTag() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("max_items_per_tag", "200")); }

	public static boolean isAutoUpdate() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("auto_update", true); }

	public static boolean isAutoSyncOnStart() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("auto_sync_on_start", true); }

	public static boolean isSyncUnreadOnly() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("sync_unread_only", false); }

	public static boolean isSyncOnlyNewItems() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("sync_only_new_items", true); }

	/**
	 * Returns null when no token is stored.
	 */
	public static String getAccessToken() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("access_token", null); }

	public static void setAccessToken(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", value);
		editor.commit();
	}

	public static int getVersion() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("version", 0); }

	public static void setVersion(int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt("version", value);
		editor.commit();
	}

	public static boolean isShowRead() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("show_read", true); }

	public static void setShowRead(boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("show_read", value);
		editor.commit();
	}

	/**
	 * Returns the negation of isShowRead, so both reflect the single "show_read" key.
	 */
	public static boolean isHideRead() { return !isShowRead(); }

	public static boolean isAutoRefreshItemsList() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("auto_refresh_items_list", true); }

	public static String getFont() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("font", "Roboto Light"); }

	public static String getFontSize() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("font_size", "1.0em"); }

	public static String getTitleFont() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("title_font", "Roboto Condensed"); }

	public static String getTitleFontSize() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("title_font_size", "1.4em"); }

	public static String getLineHeight() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("line_height", "170%"); }

	public static boolean isJustifyText() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("justify_text", false); }

	public static boolean isAutoScaleImages() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("auto_scale_images", true); }

	public static boolean isDisplayImageCaption() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("display_image_caption", false); }

	public static String getOverviewTitleFont() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("overview_title_font", "NoticiaText-Bold.ttf"); }

	public static String getOverviewSummaryFont() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("overview_summary_font", "sans"); }

	public static boolean isNotification() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("notification", true); }

	public static boolean isNotificationSound() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("notification_sound", false); }

	public static String getNotificationSoundRingtone() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("notification_sound_ringtone", null); }

	public static boolean isNotificationVibrate() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("notification_vibrate", false); }

	/**
	 * The fallback false applies only when the key is absent; setDefaults stores true.
	 */
	public static boolean isNotificationLight() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("notification_light", false); }

	public static boolean isInAppNotifications() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("in_app_notifications", true); }

	/**
	 * The fallback String.valueOf(3000L) is "3000", which parses to the int 3000.
	 */
	public static int getKeepMaxItems() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("keep_max_items", String.valueOf(3000L))); }

	public static boolean isDownloadImages() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("download_images", false); }

	public static boolean isDownloadImagesOnWifi() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("download_images_on_wifi", true); }

	public static boolean isWifiOnly() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("wifi_only", false); }

	/**
	 * When the key is absent, the fallback string is 1024L * 1024 * 500 = 524,288,000, computed in
	 * long arithmetic.
	 */
	public static long getKeepMaxImageBytes() { return Long.parseLong(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("keep_max_image_bytes", String.valueOf(1024L * 1024 * 500))); }

	public static String getAccountName() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("account_name", null); }

	/**
	 * Clearing the account name also clears userId in the same commit. SharedPreferences treats
	 * putString with null as a removal, so getUserId then returns its null default.
	 */
	public static void setAccountName(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("account_name", value);
		if (value == null) editor.putString("userId", null);
		editor.commit();
	}

	public static String getFeedService() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("feed_service", null); }

	public static void setFeedService(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("feed_service", value);
		editor.commit();
	}

	/**
	 * Empty by default. When set, e.g. to "http://127.0.0.1:8080", serverUrl points every remote
	 * service URL at that server instead.
	 */
	public static String getServerUrl() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("server_url", ""); }

	public static void setServerUrl(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("server_url", value);
		editor.commit();
	}

	/**
	 * Replaces the scheme and host of url with the server URL setting, keeping the path. Unchanged
	 * when the setting is empty, and for http://localhost, the OAuth redirect marker.
	 */
	public static String serverUrl(String url) {
		String server = getServerUrl().replaceFirst("/+$", "");
		// The localhost check is a prefix match, so it also covers forms with a port or a path.
		if (server.length() == 0 || url.startsWith("http://localhost")) return url;
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return path < 0 ? server : server + url.substring(path);
	}

	public static String getAuthToken() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("auth_token", null); }

	public static void setAuthToken(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("auth_token", value);
		editor.commit();
	}

	public static String getRefreshToken() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("refresh_token", null); }

	public static void setRefreshToken(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("refresh_token", value);
		editor.commit();
	}

	public static String getUserId() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("userId", null); }

	public static void setUserId(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("userId", value);
		editor.commit();
	}

	/**
	 * The stored string is parsed and used as an array index. A value outside 0 to 10 throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
	 */
	public static int getTheme() {
		int intVal = Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("theme", "0"));
		return themeStyles[intVal];
	}

	/**
	 * Returns 2 until a mode has been stored.
	 */
	public static int getItemsFragmentMode() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("items_fragment_mode", 2); }

	public static void setItemsFragmentMode(int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt("items_fragment_mode", value);
		editor.commit();
	}

	/**
	 * Reads with getInt, matching the putInt calls in setDefaults, addMissingDefaults and
	 * setSortBy.
	 */
	public static int getSortBy() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("sort_by", Constants.DEFAULT_SORT_BY); }

	public static void setSortBy(int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt("sort_by", value);
		editor.commit();
	}

	/**
	 * Reads any boolean key by name and treats an absent key as enabled.
	 */
	public static boolean isPreferenceEnabled(String name) { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(name, true); }

	public static boolean isShowMenuItemText() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("show_menu_item_text", false); }

	public static boolean isDisplayFeedIcon() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("display_feed_icon", true); }

	public static boolean isOpenLinksInBrowser() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("open_links_in_browser", false); }

	/**
	 * Per-feed options come from a file named "feed_" plus the id, so feed 12 reads "feed_12".
	 * Each absent option reads as off, or as "No" for the mobilizer.
	 */
	public static boolean isAutoMobilizeFeed(int feedId) { return context.getSharedPreferences("feed_" + feedId, Context.MODE_PRIVATE).getBoolean("auto_mobilize", false); }

	public static String getFeedMobilizer(int feedId) { return context.getSharedPreferences("feed_" + feedId, Context.MODE_PRIVATE).getString("mobilizer", "No"); }

	public static void setFeedMobilizer(int feedId, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("feed_" + feedId, Context.MODE_PRIVATE).edit();
		editor.putString("mobilizer", value);
		editor.commit();
	}

	public static boolean isFeedShowOriginal(int feedId) { return context.getSharedPreferences("feed_" + feedId, Context.MODE_PRIVATE).getBoolean("show_original", false); }

	/**
	 * Tag state uses its own file per tag, named "tag_" plus the id. Tags are collapsed until set
	 * otherwise.
	 */
	public static boolean isTagExpanded(int tagId) { return context.getSharedPreferences("tag_" + tagId, Context.MODE_PRIVATE).getBoolean("is_expanded", false); }

	public static void setTagExpanded(int tagId, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("tag_" + tagId, Context.MODE_PRIVATE).edit();
		editor.putBoolean("is_expanded", value);
		editor.commit();
	}

	/**
	 * Removes the XML file that backs the "feed_" plus id preferences, found through the
	 * shared_prefs directory next to the files directory. The result of delete is ignored, so a
	 * missing file is not reported.
	 */
	public static void deleteFeedPreferences(int feedId) {
		File file = new File(Application.getInstance().getFilesDir() + "/../shared_prefs/feed_" + feedId + ".xml");
		file.delete();
	}

	public static String getRootSubscriptionOrdering() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("root_subscription_ordering", null); }

	public static void setRootSubscriptionOrdering(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("root_subscription_ordering", value);
		editor.commit();
	}

	/**
	 * Stored as a string and parsed as an int on every read.
	 */
	public static int getSortSubscriptionsBy() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("sort_subscriptions_by", String.valueOf(Constants.DEFAULT_SORT_SUBSCRIPTIONS_BY))); }

	public static int getMarkAllAsReadBehaviour() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("mark_all_as_read_behaviour", String.valueOf(Constants.DEFAULT_MARK_ALL_AS_READ_BEHAVIOUR))); }

	public static String getWorkingMode() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("working_mode", "offline"); }

	public static boolean isAlwaysShowItemsOfBuiltInTags() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("always_show_items_of_built_in_tags", false); }

	public static long getCleanUpScheduledAt() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong("CLEAN_UP_SCHEDULED_AT", 0); }

	public static void setCleanUpScheduledAt(long val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putLong("CLEAN_UP_SCHEDULED_AT", val);
		editor.commit();
	}

	/**
	 * Both ids are written in one commit, so the pair is stored together.
	 */
	public static void setSelectedTagAndChannel(int selectedTagId, int selectedChannelId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt("selected_tag_id", selectedTagId);
		editor.putInt("selected_channel_id", selectedChannelId);
		editor.commit();
	}

	/**
	 * Returns -1 when nothing has been selected.
	 */
	public static int getSelectedTagId() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("selected_tag_id", -1); }

	public static int getSelectedChannelId() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("selected_channel_id", -1); }

	public static String getLayout() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("layout", "Classic"); }

	public static boolean isUseSplitActionBar() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("use_split_action_bar", false); }

	public static boolean isSubscriptionsOnSidebar() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("subscriptions_on_sidebar", true); }

	public static boolean isStartInSubscriptionsView() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("start_in_subscriptions_view", false); }

	public static boolean isForceUsingPhoneUi() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("force_using_phone_ui", false); }

	/**
	 * The parameter is used only for the current orientation; preferences are still read through
	 * the static context. The result is false whenever the screen is not large. On a large screen
	 * it is true unless phone UI is forced, and with phone UI forced it is true only when the
	 * orientation is not portrait. For example, a large screen in landscape with phone UI forced
	 * gives true.
	 */
	public static boolean isTabletLayout(Context context) {
		int ot = context.getResources().getConfiguration().orientation;
		boolean fupui = isForceUsingPhoneUi();
		boolean enoughSpace = DensityUtils.isLargeScreen();
		return enoughSpace == false ? false : fupui == false ? true : ((fupui == true && ot != Configuration.ORIENTATION_PORTRAIT) ? true : false);
	}

	public static String getPageSwipeDirection() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("page_swipe_direction", "horizontal"); }

	public static int getMinItemsPerPage() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("min_items_per_page", "3")); }

	public static int getMaxItemsPerPage() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("max_items_per_page", "8")); }

	public static boolean isShowBorders() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("show_borders", true); }

	public static boolean isAutoMobilizeExternalLinks() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("auto_mobilize_external_links", true); }

	public static boolean isAutoMarkPreviousPageAsRead() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("auto_mark_previous_page_as_read", true); }

	/**
	 * Only "Hardware" and "Software" map to a layer type. "Default", and any other string, gives
	 * LAYER_TYPE_NONE.
	 */
	public static int getLayerType() {
		int layerType = View.LAYER_TYPE_NONE;

		String layerTypePref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("layer_type", "Default");

		if ("Hardware".equals(layerTypePref)) {
			layerType = View.LAYER_TYPE_HARDWARE;
		} else if ("Software".equals(layerTypePref)) {
			layerType = View.LAYER_TYPE_SOFTWARE;
		}

		return layerType;
	}

	/**
	 * The fallback "0" applies only when the key is absent; both default writers store "2".
	 */
	public static int getMarkPageAsReadOnSwipe() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("mark_page_as_read_on_swipe", String.valueOf(0))); }

	public static String getNavigationBarPosition() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("navigation_bar_position", "Left"); }

	public static String getMobilizer() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("mobilizer", "BuiltIn"); }

	public static String getMarkAllAsReadConfirmation() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("mark_all_as_read_confirmation", "AllItemsOnly"); }

	public static boolean isDisplayImages() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("display_images", true); }

	public static int getPrimaryItemAction() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("primary_item_action", String.valueOf(Constants.DEFAULT_PRIMARY_ITEM_ACTION))); }

	public static int getSecondaryItemAction() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("secondary_item_action", String.valueOf(Constants.DEFAULT_SECONDARY_ITEM_ACTION))); }

	public static boolean isUseVolumeKeys() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("use_volume_keys", false); }

	public static boolean isUseGoogleReaderShare() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("use_google_reader_share", false); }

	/**
	 * The action number is appended to the key with no separator, so action 3 uses
	 * "navigation_bar_actions_position3". An unset action reads as position 0.
	 */
	public static int getNavigationBarActionPosition(int action) { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("navigation_bar_actions_position" + (action), 0); }

	public static void setNavigationBarActionPosition(int action, int position) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt("navigation_bar_actions_position" + (action), position);
		editor.commit();
	}

	public static boolean isAlwaysEnabled() { return true; }

	public static int getShareOption() { return Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("share_option", "0")); }

	/**
	 * Each tip has its own key, "show_tips_" followed by the given key, and tips show until they
	 * are turned off.
	 */
	public static boolean isShowTips(String key) { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("show_tips_" + key, true); }

	public static void setShowTips(String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("show_tips_" + key, value);
		editor.commit();
	}

	public static String getTtsLanguages() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("tts_languages", null); }

	public static void setTtsLanguages(String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("tts_languages", value);
		editor.commit();
	}

	public static boolean isDebugMode() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("debug_mode", false); }

	public static boolean isFastSync() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("fast_sync", false); }

	public static boolean isDisableSwipe() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("disable_swipe", false); }

	public static boolean isFullScreen() { return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("full_screen", false); }

	public static void setFullscreen(boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("full_screen", value);
		editor.commit();
	}

	/**
	 * Reads "dont_sync" from the feed's own file, which is a different store from the string set
	 * in the feeds file that addDontSync and removeDontSync maintain.
	 */
	public static boolean isDontSync(int feedId) { return context.getSharedPreferences("feed_" + feedId, Context.MODE_PRIVATE).getBoolean("dont_sync", false); }

	/**
	 * Adding an id that is already present writes nothing. Otherwise the whole copied set is
	 * stored back in one commit.
	 */
	public static void addDontSync(String feedId) {
		Set<String> dontSync = getDontSyncSet();
		// The set returned by SharedPreferences must not be modified in place
		dontSync = dontSync == null ? new HashSet<String>() : new HashSet<String>(dontSync);
		if (!dontSync.contains(feedId)) {
			dontSync.add(feedId);
			SharedPreferences.Editor editor = context.getSharedPreferences(feedsPrefsName, Context.MODE_PRIVATE).edit();
			editor.putStringSet("dont_sync", dontSync);
			editor.commit();
		}
	}

	/**
	 * If there is no stored set, or the id is absent, nothing is written. The set is copied before
	 * removal for the same reason as in addDontSync.
	 */
	public static void removeDontSync(String feedId) {
		Set<String> dontSync = getDontSyncSet();
		if (dontSync == null) return;
		if (dontSync.contains(feedId)) {
			dontSync = new HashSet<String>(dontSync);
			dontSync.remove(feedId);
			SharedPreferences.Editor editor = context.getSharedPreferences(feedsPrefsName, Context.MODE_PRIVATE).edit();
			editor.putStringSet("dont_sync", dontSync);
			editor.commit();
		}
	}

	/**
	 * Returns null when no set has been stored yet; the raw type carries String values.
	 */
	public static Set getDontSyncSet() { return context.getSharedPreferences(feedsPrefsName, Context.MODE_PRIVATE).getStringSet("dont_sync", null); }

	/**
	 * Returns the main preferences, minus the excluded keys, as a JSON object with 4-space
	 * indentation. It adds a "feeds" array holding the per-feed show_original and mobilizer
	 * options, each identified by the feed's external id.
	 */
	public static String exportSettingsJson() {
		JSONObject json = new JSONObject();

		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();

		for (Map.Entry<String, ?> entry : all.entrySet()) {
			try {
				String key = entry.getKey();

				// Account-, device- and state-specific keys are not exported
				if (key.equals("first_time") || key.equals("first_sync")) continue;
				if (key.equals("version")) continue;
				if (key.equals("userId")) continue;
				if (key.equals("account_name") || key.equals("feed_service")) continue;
				if (key.equals("access_token")) continue;
				if (key.equals("auth_token")) continue;
				if (key.equals("refresh_token")) continue;
				if (key.equals("root_subscription_ordering")) continue;
				if (key.equals("selected_tag_id")) continue;
				if (key.equals("selected_channel_id")) continue;
				if (key.equals("CLEAN_UP_SCHEDULED_AT")) continue;
				if (key.equals("last_sync")) continue;
				if (key.equals("last_server_sync")) continue;
				if (key.equals("tts_languages")) continue;

				// Each value is stored with the type it had in preferences, so booleans stay
				// booleans and numeric settings kept as strings stay strings. importSettingsJson
				// relies on this to restore matching types.
				json.put(key, entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONArray feeds = new JSONArray();

		// The per-feed file is keyed by the local feed.id, while the export records
		// feed.externalId so that the import can look the feed up again and write to whatever
		// local id it has there.
		ArrayList<TagList> feedList = (ArrayList<TagList>) ReaderStore.loadFeeds(new FeedQuery(), false);
		for (TagList feed : feedList) {
			SharedPreferences feedPrefs = context.getSharedPreferences("feed_" + feed.id, Context.MODE_PRIVATE);
			boolean showOriginal = feedPrefs.getBoolean("show_original", false);
			String mobilizer = null;
			// A feed is exported only when it shows the original, or when it has a stored
			// mobilizer. Feeds with neither are skipped.
			if (showOriginal == false) {
				mobilizer = feedPrefs.getString("mobilizer", null);
				if (mobilizer == null) continue;
			}
			JSONObject feedJson = new JSONObject();
			try {
				feedJson.put("ORIGINAL_ID", feed.externalId);
				feedJson.put("show_original", showOriginal);
				// When showOriginal is true, mobilizer is still null. JSONObject.put with a null
				// value removes the mapping, so the entry carries no "mobilizer" key and the
				// import leaves that setting alone.
				feedJson.put("mobilizer", mobilizer);

				feeds.put(feedJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			json.put("feeds", feeds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String result;
		try {
			// Indented output is tried first; if it throws, the compact form is returned instead.
			result = json.toString(4);
		} catch (JSONException e) {
			result = json.toString();
		}

		return result;
	}

	/**
	 * Applies every key of the JSON to the main preferences except "feeds". The exclusion list of
	 * exportSettingsJson is not applied here, so any key in the input is written. Any exception is
	 * caught and printed, and nothing is returned to the caller.
	 */
	public static void importSettingsJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();

			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();

				if ("feeds".equals(key)) {
					JSONArray feedsArray = jsonObject.getJSONArray(key);
					for (int i = 0; i < feedsArray.length(); i++) {
						JSONObject f = feedsArray.getJSONObject(i);
						// Entries without ORIGINAL_ID are skipped.
						if (f.has("ORIGINAL_ID")) {
							String originalId = f.getString("ORIGINAL_ID");
							Log.d("DEBUG", "Restore settings of feed " + originalId);
							// Each restored feed is matched by its external id. A feed that cannot
							// be found locally is skipped.
							TagList feed = ReaderStore.loadFeedByOriginalId(originalId, new FeedQuery());
							if (feed == null) continue;
							SharedPreferences feedPrefs = context.getSharedPreferences("feed_" + feed.id, Context.MODE_PRIVATE);
							SharedPreferences.Editor feedEditor = feedPrefs.edit();
							if (f.has("mobilizer")) feedEditor.putString("mobilizer", f.getString("mobilizer"));
							if (f.has("show_original")) feedEditor.putBoolean("show_original", f.getBoolean("show_original"));
							// Each feed's options are committed straight away. If a later step
							// throws, these feed changes remain while the main editor is never
							// committed.
							feedEditor.commit();
						}
					}
					continue;
				}

				// The type parsed from the JSON chooses the put call. Values of any other type,
				// such as nested objects, arrays or JSON null, are not written.
				Object val = jsonObject.get(key);
				if (val instanceof Integer) {
					editor.putInt(key, (Integer) val);
				} else if (val instanceof Long) {
					editor.putLong(key, (Long) val);
				} else if (val instanceof String) {
					editor.putString(key, (String) val);
				} else if (val instanceof Boolean) {
					editor.putBoolean(key, (Boolean) val);
				} else if (val instanceof Float) {
					editor.putFloat(key, (Float) val);
				}
			}

			// All main-file values go out in a single commit, which runs only if every key was
			// processed without an exception.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
