/*
 * Renders an article as a card with a square image beside the text. It is chosen for any box more
 * than twice as wide as tall, whether or not the article has an image URL. The title is fixed at
 * the medium size and capped at three lines.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.ImageLoader;

class LandscapeImageCard extends ThumbnailCardBase {

    @Override
    public boolean isApplicable(Context context, Article item, int maxWidth, int maxHeight) {
        return ((float) maxWidth / (float) maxHeight) > 2f;
    }

    @Override
    protected View inflateItem(Context context, Article item, int maxWidth, int maxHeight) {
        View container = View.inflate(context, R.layout.overview_item_view_image_by_side, null);
    	
        ImageView thumbnail = (ImageView)container.findViewById(R.id.image);
        ViewGroup.LayoutParams thumbLayoutParams = thumbnail.getLayoutParams();
        // The image is square, with each side equal to the card height. For example, a 500x200
        // card gets a 200x200 image.
        thumbLayoutParams.width = maxHeight;
        thumbLayoutParams.height = maxHeight;
        
        if(item.isRead()) {
            thumbnail.setColorFilter(grayscaleFilter);
        }
        
        // item.imageUrl is the value passed to the image loader. When it is null, no image is
        // requested.
        if (item.imageUrl != null) {
            ImageLoader.getInstance().loadImage(item.imageUrl, thumbnail, maxHeight, maxHeight, false);
        }

        return container;
    }

    @Override
    protected void adjustTextSize(TextView title, int maxWidth, int maxHeight) {
        title.setMaxLines(3);
        // This overrides the four-line cap that bindTitle sets just before calling this method.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getResources().getDimensionPixelSize(R.dimen.magazine_medium_item_title));
    }
}
