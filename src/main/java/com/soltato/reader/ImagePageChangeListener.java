/*
 * Keeps the gallery activity's title and current image URL in step with the selected page. For
 * example, selecting position 2 of five images sets the title to "3/5" and imageUrl to the third
 * entry's url. Scroll callbacks are ignored.
 */
package com.soltato.reader;

import android.support.v4.view.ViewPager;

import com.soltato.reader.model.ImageInfo;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    final ImageGalleryActivity activity;

    ImagePageChangeListener(ImageGalleryActivity imageGalleryActivity) {
        activity = imageGalleryActivity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.setTitle(String.valueOf(position + 1) + "/" + activity.imageUrls.size());
        activity.imageUrl = ((ImageInfo) activity.imageUrls.get(position)).url;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
