/*
 * Lays out article content in the magazine style. It differs from the base fragment by using its
 * own layouts, sizing each item page from the full display width, doing nothing for tablet width,
 * and moving the scroll view's top margin when fullscreen is toggled.
 */
package com.soltato.reader;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.widget.ItemView;

public class MagazineContentFragment extends ContentFragment {
	
	/**
	 * The top margin applied outside fullscreen; nothing in this class changes it from 0.
	 */
	private int defaultTopMargin = 0;
	
	@Override
	protected View createContentView(LayoutInflater i) {
		return i.inflate(R.layout.magazine_content, null);
	}
	
	@Override
	protected ItemView createContentPage() {
	    ItemView content = new ItemView(getActivity(), R.layout.magazine_item_view);
	    // contentWidth is converted from pixels to the web view's CSS pixels. The text width is
	    // capped at 800, so a 1000 px wrapper gets 800 px of content.
	    int width = Math.round(DensityUtils.convertDimension(contentWidth, getActivity()));
	    content.setWrapperWidth(width);
	    content.setContentWidth(Math.min(width, 800));
	    return content;
	}
	
	@Override
	protected int computeContentWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // This is the whole display width in pixels, not the width of any view.
        return metrics.widthPixels;
	}
	
	/**
	 * Left empty, so no separate tablet width is applied here.
	 */
	@Override
	protected void applyTabletWidth() {
	}
	
	@Override
	protected void toggleFullscreen() {
		super.toggleFullscreen();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
		params.topMargin = AppSettings.isFullScreen() ? 0 : defaultTopMargin;
		// Changing the layout params in place does not lay out the view again, so a new layout
		// pass is requested.
		scrollView.requestLayout();
	}
	
}
