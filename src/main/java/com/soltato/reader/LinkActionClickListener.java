/*
 * Carries out the choice made in the link long-press dialog for a single URL.
 */
package com.soltato.reader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.soltato.reader.util.DensityUtils;

class LinkActionClickListener implements DialogInterface.OnClickListener {
	final LinkLongPressListener parent;
	final String url;
	LinkActionClickListener(LinkLongPressListener parent, String url) {
		this.parent=parent;
		this.url=url;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		// The index follows the item order built by LinkLongPressListener: 0 copies the link, 1
		// shares it, 2 opens it in a browser.
		if (i==0) {
			parent.fragment.copyLink(this.url);
		} else if (i==1) {
			parent.fragment.shareLink(this.url);
		} else if (i==2) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(this.url));
				parent.fragment.getActivity().startActivity(intent);
			} catch (Throwable e) {
				DensityUtils.showToast(parent.fragment.getActivity(), 
						parent.fragment.getActivity().getString(R.string.cannot_open_url,this.url));
			}
		}
	}
}
