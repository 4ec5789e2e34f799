/*
 * Responds to a long press on a link in the content with a dialog titled with the URL. The dialog
 * offers to copy the link, share it, or open it in a browser.
 */
package com.soltato.reader;

import android.app.AlertDialog;
import android.content.Context;

import com.soltato.reader.widget.AnchorLongPressListener;

class LinkLongPressListener implements AnchorLongPressListener {
	final ContentFragment fragment;
	LinkLongPressListener(ContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onAnchorLongPress(String url) {
		Context activity = fragment.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The order of these items sets the indexes that LinkActionClickListener matches on.
		CharSequence[] items = new CharSequence[] {
			activity.getString(R.string.copy_link),
			activity.getString(R.string.share_this_link),
			activity.getString(R.string.open_in_browser)
		};
		builder.setTitle(url);
		builder.setItems(items, new LinkActionClickListener(this,url));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
