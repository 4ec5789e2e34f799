/*
 * Pager adapter that inflates one page per ImageInfo and uses the page view itself as the page's
 * key. instantiateItem labels the page with the image's title, or its URL when the title is null.
 * It then starts a BitmapLoadTask on the page layout and adds the page full-size to the container.
 * destroyItem removes that same view, so isViewFromObject compares by identity.
 */
package com.soltato.reader;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltato.reader.model.ImageInfo;

import java.util.ArrayList;

class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<ImageInfo> images;

    private Context context;

    public ImagePagerAdapter(Context context, ArrayList<ImageInfo> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageInfo item = images.get(position);

        View imageLayout = View.inflate(context, R.layout.image_gallery_item, null);

        final TextView titleView = (TextView) imageLayout.findViewById(R.id.title);

        if (null != item.title) {
            titleView.setText(item.title);
        } else {
            titleView.setText(item.url);
        }

        // Each page starts its own load. The task finds the image and loading children inside this
        // layout by their ids.
        new BitmapLoadTask(imageLayout).execute(item.url);

        container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
