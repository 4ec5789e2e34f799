/*
 * Renders an article as a portrait card with a full-width image above the text. It is chosen when
 * an image exists, the box is larger than 100x160, and the box is narrower than it is tall.
 * inflateItem sets the image height, and adjustTextSize picks the title size from the box shape
 * and height.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.ImageLoader;

class TallImageCard extends ThumbnailCardBase {

    @Override
    public boolean isApplicable(Context context, Article item, int maxWidth, int maxHeight) {
        boolean imageExists = item.imageUrl != null;
        boolean bigEnoughSpace = maxWidth > 100 && maxHeight > 160;
        float cardAspectRatio = (float) maxWidth / (float) maxHeight;

        boolean acceptableRatio = cardAspectRatio < 1.0f;

        return imageExists && bigEnoughSpace && acceptableRatio;
    }

    @Override
    protected View inflateItem(Context context, Article item, int maxWidth, int maxHeight) {
        View container = View.inflate(context, R.layout.overview_item_view, null);

        // The image height starts at two thirds of the width. It becomes the full width when the
        // box is over three times taller than wide, is cut to 45% of the height if it reaches half
        // the height, and finally becomes the full width for boxes over twice as tall as wide. For
        // example, 100x250 gives 66, then 100 by the last rule; 200x400 stays at 133.
        int imageHeight = maxWidth * 2 / 3;
        if (maxHeight / 3.f > maxWidth) {
            imageHeight = maxWidth;
        }

        if (imageHeight >= maxHeight / 2) {
            imageHeight = Math.round(maxHeight * 0.45f);
        }

        if ((float) maxHeight / (float) maxWidth > 2) {
            imageHeight = maxWidth;
        }

        ImageView thumbnail = (ImageView) container.findViewById(R.id.top_image);
        thumbnail.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = imageHeight;
        
        if(item.isRead()) {
            thumbnail.setColorFilter(grayscaleFilter);
        }
        
        // The image is requested at the card width and the computed height.
        ImageLoader.getInstance().loadImage(item.imageUrl, thumbnail, maxWidth, imageHeight, false);

        return container;
    }

    @Override
    protected void adjustTextSize(TextView title, int maxWidth, int maxHeight) {
        Resources r = title.getResources();
        float default_text_size = r.getDimensionPixelSize(R.dimen.magazine_medium_item_title);

        float ratio = (float) maxHeight / (float) maxWidth;
        // Boxes more than twice as tall as wide always get the small title. Otherwise the current
        // size is kept if twelve lines fit, then medium if twelve of its lines fit, and small if
        // neither does.
        if (ratio > 2) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.magazine_small_item_title));
        } else {

            float textHeight = title.getTextSize() * 1.2f;
            if (maxHeight < textHeight * 12) {
                textHeight = default_text_size * 1.2f;
                if (maxHeight >= textHeight * 12) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_text_size);
                } else {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.magazine_small_item_title));
                }
            }
        }

    }
}
