/*
 * Renders an article as a text card with a thumbnail pinned to the top-right corner. It is used
 * when an image exists, the box is at least 300x200, and the width is less than twice the height.
 * The size returned by computeImageSize places the thumbnail, sets the image load size, and is
 * passed to the summary as right and top margins of that size plus 10.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.ImageLoader;

class InsetImageCard extends ThumbnailCardBase {

    @Override
    public boolean isApplicable(Context context, Article item, int maxWidth, int maxHeight) {
        boolean imageExists = item.imageUrl != null;

        boolean bigEnoughSpace = maxWidth >= 300 && maxHeight >= 200;

        return imageExists && ((float) maxWidth / (float) maxHeight) < 2 && bigEnoughSpace;
    }

    @Override
    protected View inflateItem(Context context, Article item, int maxWidth, int maxHeight) {
        View container = View.inflate(context, R.layout.overview_item_view, null);

        Point imageSize = computeImageSize(maxWidth, maxHeight);
        int imageWidth = imageSize.x;
        int imageHeight = imageSize.y;

        ImageView thumbnail = (ImageView) container.findViewById(R.id.inside_image);
        thumbnail.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        thumbnail.setLayoutParams(layoutParams);
        
        if(item.isRead()) {
            thumbnail.setColorFilter(grayscaleFilter);
        }

        // The image is requested at the thumbnail size, not at the whole card size.
        ImageLoader.getInstance().loadImage(item.imageUrl, thumbnail, imageWidth, imageHeight, false);

        ClipTextView summary = (ClipTextView) container.findViewById(R.id.content);
        summary.setMarginRight(imageWidth + 10);
        summary.setMarginTop(imageHeight + 10);
        
        return container;
    }

    /**
     * Starts at half the width with a 4:3 shape, then caps the height at half the box height and
     * rescales the width to keep 4:3. For example, 400x200 gives 200x150, which is capped to 100
     * high and (int)(100/.75) = 133 wide.
     */
    private Point computeImageSize(int maxWidth, int maxHeight) {
        Point imageSize = new Point();
        imageSize.x = (int) (maxWidth * .5f);
        imageSize.y = (int) (imageSize.x * .75f);

        if (imageSize.y > maxHeight / 2.f) {
            imageSize.y = (int) (maxHeight / 2.f);
            imageSize.x = (int) (imageSize.y / .75f);
        }

        if (imageSize.y > maxHeight) {
            imageSize.y = maxHeight;
            imageSize.x = maxHeight;
        }

        return imageSize;
    }

    @Override
    protected void adjustTextSize(TextView title, int maxWidth, int maxHeight) {
        // In the size checks below, the box is treated as one pixel taller than given.
        maxHeight += 1;

        Resources r = title.getResources();

        float textHeight = title.getTextSize() * 1.2f;
        // The current title size is kept when eight lines of it fit. Otherwise the medium size is
        // tried against the same eight-line rule, and small is the last resort.
        if (maxHeight < textHeight * 8) {
            float default_text_size = r.getDimensionPixelSize(R.dimen.magazine_medium_item_title);
            textHeight = default_text_size * 1.2f;
            if (maxHeight >= textHeight * 8) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_text_size);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.magazine_small_item_title));
            }
        }
    }

}
