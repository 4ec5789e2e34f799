/*
 * A text-only card that accepts any article and any box. It inflates the shared item layout and
 * only tunes the title size.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.model.Article;

class TextOnlyCard extends ThumbnailCardBase {

    @Override
    public boolean isApplicable(Context context, Article item, int maxWidth, int maxHeight) {
        return true;
    }

    @Override
    protected View inflateItem(Context context, Article item, int maxWidth, int maxHeight) {
        View container = View.inflate(context, R.layout.overview_item_view, null);

        return container;
    }

    @Override
    protected void adjustTextSize(TextView title, int maxWidth, int maxHeight) {
        // In the ratio and size checks below, the box is treated as one pixel taller than given.
        maxHeight += 1;

        Resources r = title.getContext().getResources();
        float default_text_size = r.getDimensionPixelSize(R.dimen.magazine_medium_item_title);
        float ratio = (float) maxHeight / (float) maxWidth;
        // Tall boxes, with height over twice the width, get the small size; for example, 200x500
        // gives 501/200 = 2.505. Wide boxes, with width over twice the height, get medium.
        // Everything else follows the eight-line rule: keep the current size if eight lines fit,
        // otherwise medium if eight medium lines fit, otherwise small.
        if (ratio > 2) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.magazine_small_item_title));
        } else {
            float cardAspectRatio = (float) maxWidth / (float) maxHeight;
            if (cardAspectRatio > 2) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.magazine_medium_item_title));
            } else {
                float textHeight = title.getTextSize() * 1.2f;
                if (maxHeight < textHeight * 8) {
                    textHeight = default_text_size * 1.2f;
                    if (maxHeight >= textHeight * 8) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_text_size);
                    } else {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.magazine_small_item_title));
                    }
                }
            }
        }
    }
}
