/*
 * Static helpers with no state. Unit conversions read the display metrics or configuration of the
 * given context, while isLargeScreen and loadTypeface use the application instance instead. The UI
 * helpers build toasts, alert dialogs and intents on the spot, and shareItem and exportItem both
 * go through send, which wraps a plain-text ACTION_SEND in a chooser.
 */
package com.soltato.reader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import com.soltato.reader.Application;
import com.soltato.reader.model.Article;

/**
 * Screen density and size helpers, and the small UI helpers the screens share: toasts, message
 * and confirm dialogs, sharing and opening articles.
 */
public class DensityUtils {

	public static float dpToPx(float dp, Context context) {
		// applyDimension multiplies dp by the display density, so 16 dp at density 2.0 gives 32
		// px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static float toPixels(int dp, Context context) {
		return dpToPx(dp, context);
	}

	/**
	 * Screen pixels to the CSS pixels of a web view, which are density independent.
	 */
	public static float convertDimension(int px, Context context) {
		// The inverse of dpToPx: 300 px at density 2.0 gives 150.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static int getSmallestWidthDp(Context context) {
		// The smallest screen width in dp across orientations, as the current configuration
		// reports it.
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}

	/**
	 * True on large and extra large screens.
	 */
	public static boolean isLargeScreen() {
		// Masking keeps only the size bits of screenLayout; the size constants grow with the
		// screen, which is why one >= test is enough.
		int size = Application.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * A font file in the assets ("NoticiaText-Bold.ttf") or a family name ("sans"); a file that
	 * cannot be loaded falls back to the default family.
	 */
	public static Typeface loadTypeface(String font, int style) {
		Typeface base = null;
		// Only names ending in .ttf or .otf are loaded from assets; a load failure is printed and
		// leaves base null.
		if (font != null && (font.endsWith(".ttf") || font.endsWith(".otf"))) {
			try {
				base = Typeface.createFromAsset(Application.getInstance().getAssets(), font);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (font != null) {
			base = Typeface.create(font, Typeface.NORMAL);
		}
		// A null base, from a null font or a failed load, makes Typeface.create use the default
		// family with the requested style.
		return Typeface.create(base, style);
	}

	/**
	 * Condensed fonts get a little more room between lines.
	 */
	public static float getLineSpacingMultiplier(String font) {
		// The match is case-sensitive, so "condensed" in lower case keeps 1.0.
		return font != null && font.contains("Condensed") ? 1.1f : 1.0f;
	}

	public static void showToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_LONG);
	}

	public static void showMessage(Activity activity, int resId) {
		showMessage(activity, activity.getString(resId));
	}

	public static void showMessage(Activity activity, String text) {
		// A long toast rather than a dialog, so it closes by itself.
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	public static void showError(Activity activity, int resId) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(resId)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showConfirmDialog(Activity activity, int resId,
			DialogInterface.OnClickListener okListener) {
		// With no cancel listener, Cancel only dismisses the dialog.
		showConfirmDialog(activity, resId, okListener, null);
	}

	public static void showConfirmDialog(Activity activity, int resId,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(activity)
				.setMessage(resId)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener)
				.show();
	}

	/**
	 * Shares the article's title and link as text.
	 */
	public static void shareItem(Activity activity, Article item) {
		// A null title sends only the link; otherwise the title and the link go on two lines.
		send(activity, item.title, item.title == null ? item.link : item.title + "\n" + item.link);
	}

	public static void shareArticle(Activity activity, Article item) {
		shareItem(activity, item);
	}

	/**
	 * Sends the article's whole text, followed by its link, to another app.
	 */
	public static void exportItem(Activity activity, Article item) {
		// Content is preferred over description; when both are null the text is null and only the
		// link is sent.
		String text = HtmlUtils.toPlainText(item.content != null ? item.content : item.description, true);
		send(activity, item.title, (text == null ? "" : text + "\n\n") + item.link);
	}

	public static void openInBrowser(Activity activity, Article item) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
	}

	private static void send(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
