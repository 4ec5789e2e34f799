/*
 * Shows a swipeable gallery of the images passed in the launching intent and lets the user save
 * one of them. onCreate reads a start URL and an image list from intent extras, finds the list
 * index whose url equals that URL, titles the screen "position/total", and builds a pager whose
 * adapter and page-change listener both get this activity. The imageUrl field is shared state: the
 * Save menu item exports whatever URL it holds at that moment.
 */
package com.soltato.reader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.soltato.reader.image.ImageCache;
import com.soltato.reader.model.ImageInfo;
import com.soltato.reader.util.DensityUtils;
import com.soltato.widget.SafeViewPager;

import java.util.ArrayList;

/**
 * Displays a gallery of images.
 */
public class ImageGalleryActivity extends Activity {
	
	private ViewPager viewPager;
	/** URL of the image to show when the gallery is opened. */
	String imageUrl = null;
	/**
	 * Null when the intent has no list extra; onCreate then replaces it with an empty list, so
	 * later code never sees null.
	 */
	ArrayList<ImageInfo> imageUrls;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		imageUrl = getIntent().getStringExtra("com.soltato.reader.EXTRA_URL");
		imageUrls = getIntent().getParcelableArrayListExtra("com.soltato.reader.EXTRA_IMAGE_URLS");
		// Stays 0 when no url matches, so the first image is shown and its url replaces imageUrl.
		int startPos = 0;
		if (imageUrls != null) {
			ImageInfo image;
			int len = imageUrls.size();
			for (int i = 0; i < len; i++) {
				image = imageUrls.get(i);
				if (image.url != null && image.url.equals(imageUrl)) {
					startPos = i;
					break;
				}
			}
			// The page shown first is the one Save takes until the page changes.
			if (len > 0) {
				imageUrl = imageUrls.get(startPos).url;
			}
		} else {
			imageUrls = new ArrayList<ImageInfo>();
		}
		// A match at index 2 of 10 gives "3/10"; an empty list gives "1/0".
		setTitle((startPos + 1) + "/" + imageUrls.size());
		viewPager = new SafeViewPager(this);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
		setContentView(viewPager);
		viewPager.setAdapter(new ImagePagerAdapter(this, imageUrls));
		// Comes after setAdapter because a ViewPager with no adapter has no pages to move to.
		viewPager.setCurrentItem(startPos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_gallery_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only ids this menu doesn't know are passed to the superclass; Save and Home always count
		// as handled.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.save:
			saveImage();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * The path returned by exportImage goes into the success message; any Throwable, including a
     * null imageUrl failing, shows the failure message instead.
     */
    private void saveImage() {
        try  {
            DensityUtils.showMessage(this, getString(R.string.image_saved_to, 
            		ImageCache.getInstance().exportImage(imageUrl)));
        } catch (Throwable e) {
            DensityUtils.showMessage(this, getString(R.string.failed_to_save_image));
        }
    }

}
