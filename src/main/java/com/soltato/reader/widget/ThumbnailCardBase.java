/*
 * Base for the card renderers. createView inflates the subclass layout and fills the title and
 * metadata, and bindView then fills the summary text. Subclasses supply inflateItem and may
 * override adjustTextSize, which bindTitle calls after applying the read or unread style and the
 * font, but before setting line spacing and shadow. A single grayscale color filter, built once,
 * is shared by all cards to mark images of read articles.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;

import com.soltato.reader.AppSettings;
import com.soltato.reader.R;
import com.soltato.reader.ReaderConstants;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.widget.MultilineTextView;

abstract class ThumbnailCardBase implements CardRenderer {

    protected static Typeface titleTypeface = null;
    protected static Typeface summaryTypeface = null;
    protected static Typeface channelTypeface = null;
    /**
     * Zero-saturation filter, built once in the static block below and shared by every card
     * instance.
     */
    protected static ColorMatrixColorFilter grayscaleFilter;

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public View createView(Context context, Article item, int maxWidth, int maxHeight) {
        // The layout must contain title and date views, since bindTitle and bindMeta use them
        // without null checks.
        View container = inflateItem(context, item, maxWidth, maxHeight);

        bindTitle(item, container, maxWidth, maxHeight);

        bindMeta(item, container);

        return container;
    }

    @Override
    public void bindView(Article item, View container, int maxWidth, int maxHeight) {
        // Only the summary is filled here; the title and metadata are set in createView.
        bindSummary(item, container);
    }

    @Override
    public boolean supportsSummary() {
        return true;
    }

    protected TextView bindTitle(Article item, View container, int maxWidth, int maxHeight) {
        MultilineTextView title = (MultilineTextView) container.findViewById(R.id.title);
        title.setText(HtmlUtils.stripTags(item.title));
        
        if(item.isRead()) {
            // The text appearance is applied first because it also sets the text size;
            // adjustTextSize runs afterwards and reads that size in some subclasses.
            title.setTextAppearance(container.getContext(), R.style.OverviewReadTitleText);
        } else {
            title.setTextAppearance(container.getContext(), R.style.OverviewUnreadTitleText);
        }
        title.setTypeface(DensityUtils.loadTypeface(AppSettings.getOverviewTitleFont(), Typeface.BOLD));
        // Four lines is the default cap; LandscapeImageCard lowers it to three in its
        // adjustTextSize.
        title.setMaxLines(4);

        adjustTextSize(title, maxWidth, maxHeight);
        
        title.setLineSpacing(0, DensityUtils.getLineSpacingMultiplier(AppSettings.getOverviewTitleFont()));
        
        title.setShadowLayer(0, 0, 0, 0);
        
        return title;
    }

    protected void adjustTextSize(TextView title, int maxWidth, int maxHeight) {

    }

    protected void bindMeta(Article item, View container) {
        TextView channel = (TextView) container.findViewById(R.id.channel);
        if (channel != null) {
            // The channel name comes from the article's tag list; layouts without a channel view
            // skip it.
            channel.setText(item.tagList.name);
        }

        TextView date = (TextView) container.findViewById(R.id.date);
        // Shows the fetch time as a time of day when it falls on the current day, and as a date
        // otherwise, preceded by a bullet separator.
        date.setText(" \u2022 " + DateUtils.formatSameDayTime(item.fetchedAt, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT));

        ImageView primaryAction = (ImageView) container.findViewById(R.id.primary_action);
        if (primaryAction != null) {
            int primaryActionId = AppSettings.getPrimaryItemAction();
            bindAction(primaryAction, primaryActionId, item);
        }

        ImageView secondaryAction = (ImageView) container.findViewById(R.id.secondary_action);
        if (secondaryAction != null) {
            int secondaryActionId = AppSettings.getSecondaryItemAction();
            bindAction(secondaryAction, secondaryActionId, item);
        }
    }

    private void bindAction(ImageView actionView, int actionId, Article item) {
        // ITEM_ACTION_NONE hides the button, and any other id shows it. Ids that match none of
        // share, web or mark-read fall through to the star button, whose selected state follows
        // the flagged field.
        if (actionId == ReaderConstants.ITEM_ACTION_NONE) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
        }

        if (actionId == ReaderConstants.ITEM_ACTION_SHARE) {
            TypedValue value = new TypedValue();
            actionView.getContext().getTheme().resolveAttribute(R.attr.menuIconShareOther, value, true);
            actionView.setBackgroundResource(value.resourceId);
        } else if (actionId == ReaderConstants.ITEM_ACTION_WEB) {
            TypedValue value = new TypedValue();
            actionView.getContext().getTheme().resolveAttribute(R.attr.menuIconWeb, value, true);
            actionView.setBackgroundResource(value.resourceId);
        } else if (actionId == ReaderConstants.ITEM_ACTION_MARK_READ) {
            TypedValue value = new TypedValue();
            actionView.getContext().getTheme().resolveAttribute(R.attr.checkButton, value, true);
            actionView.setBackgroundResource(value.resourceId);
            // The selected state follows the article's read status.
            actionView.setSelected(item.isRead());
        } else {
            TypedValue value = new TypedValue();
            actionView.getContext().getTheme().resolveAttribute(R.attr.starButton, value, true);
            actionView.setBackgroundResource(value.resourceId);
            actionView.setSelected(item.flagged);
        }
    }

    public void bindSummary(Article item, View container) {
        ClipTextView summary = (ClipTextView) container.findViewById(R.id.content);
        // Layouts without a content view are left untouched.
        if (summary != null) {
            TypedValue value = new TypedValue();
            summary.getContext().getTheme().resolveAttribute(R.attr.magazineDescriptionColor, value, true);
            summary.setTextColor(value.data);
            summary.setBackgroundColor(Color.TRANSPARENT);

            // Full content is preferred; the description is used only when content is null.
            String htmlContent = item.content != null ? item.content : item.description;
            String plainText = HtmlUtils.toPlainText(htmlContent, true);

            summary.setTextSize(summary.getResources().getDimension(R.dimen.magazine_summary));
            summary.setTypeface(DensityUtils.loadTypeface(AppSettings.getOverviewSummaryFont(), Typeface.NORMAL));
            summary.setText(plainText);
        }
    }

    /**
     * Builds the card's layout for the given box; the layout must include the views that bindTitle
     * and bindMeta look up.
     */
    protected abstract View inflateItem(Context context, Article item, int maxWidth, int maxHeight);
}
