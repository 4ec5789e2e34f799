/*
 * Renders an article as a picture-only card with a white title. It is chosen only when the article
 * has an image URL, the box is within 2:1 in either direction, and the content is absent or short.
 * Through bindTitle, the base class calls inflateItem and then adjustTextSize. This card never
 * offers a summary.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.reader.util.ImageLoader;

class ImageOnlyCard extends ThumbnailCardBase {

    @Override
    public boolean isApplicable(Context context, Article item, int maxWidth, int maxHeight) {
        boolean imageExists = item.imageUrl != null;
        float cardAspectRatio = (float) maxWidth / (float) maxHeight;

        // Both ratios must stay under 2. For example, 300x200 gives 1.5 and 0.67 and is accepted,
        // while 500x200 gives 2.5 and is rejected.
        boolean acceptableRatio = cardAspectRatio < 2 && ((float) maxHeight / (float) maxWidth) < 2;
        // Content counts as empty when its text, with tags stripped, is under 100 characters.
        boolean emptyDescription = item.content == null || HtmlUtils.stripTags(item.content).length() < 100;

        return imageExists && acceptableRatio && emptyDescription;
    }

    @Override
    protected View inflateItem(Context context, Article item, int maxWidth, int maxHeight) {
        View container = View.inflate(context, R.layout.overview_item_view_image_only, null);

        ImageView thumbnail = (ImageView) container.findViewById(R.id.top_image);
        if(item.isRead()) {
            // Read articles show their image desaturated through the shared grayscale filter.
            thumbnail.setColorFilter(grayscaleFilter);
        }
        
        ImageLoader.getInstance().loadImage(item.imageUrl, thumbnail, maxWidth, maxHeight, false);

        return container;
    }

    @Override
    protected void adjustTextSize(TextView title, int maxWidth, int maxHeight) {
        title.setTextColor(Color.WHITE);

        float default_text_size = title.getContext().getResources().getDimensionPixelSize(R.dimen.magazine_medium_item_title);
        float textHeight = default_text_size * 1.2f;
        // The medium title size is kept only when the card is at least twelve lines tall at 1.2
        // times that size; otherwise the small size is used.
        if (maxHeight >= textHeight * 12) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_text_size);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getContext().getResources().getDimensionPixelSize(R.dimen.magazine_small_item_title));
        }
    }

    @Override
    public boolean supportsSummary() {
        return false;
    }
}
