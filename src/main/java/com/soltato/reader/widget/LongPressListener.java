/*
 * Handles long presses by asking the web view what lies under the touch. An image sends its hit
 * URL to the image listener. A link sends its unwrapped URL to the anchor listener, or, when no
 * anchor listener is set, goes to handleUrl with longPress true so that plain links open
 * externally. Any other hit is left unconsumed for default handling.
 */
package com.soltato.reader.widget;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;

class LongPressListener implements View.OnLongClickListener {

	final ItemView owner;

	LongPressListener(ItemView itemView) {
		this.owner = itemView;
	}

	@Override
	public boolean onLongClick(View v) {
		boolean consumed = true;
		WebView.HitTestResult htr = owner.webView.getHitTestResult();
		if ((htr.getType() == HitTestResult.IMAGE_TYPE)
				|| (htr.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			if (owner.imageLongPressListener != null) {
				owner.imageLongPressListener.onImageLongPress(htr.getExtra());
			}
		} else if (htr.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
			String url = htr.getExtra();

			if (owner.anchorLongPressListener != null) {
				owner.anchorLongPressListener.onAnchorLongPress(owner
						.unwrapUrl(url));
			} else {
				owner.handleUrl(url, true);
			}
		} else {
			consumed = false;
		}
		return consumed;
	}
}
