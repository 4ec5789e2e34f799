/*
 * Shows one Article as a card inside this LinearLayout. The card view is built lazily during
 * onMeasure: once the cell has a nonzero size and needsMeasure is set, the first CardRenderer in
 * cellLayouts whose isApplicable accepts the article and the inner size is chosen, with the last
 * entry as the default, and its view is created, wired to the click handlers and added. onLayout
 * then hands the article, view and size to bindView. setItem and refresh keep the background in
 * step with the article's read state, and refresh also discards the card so the next measure
 * rebuilds it.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.soltato.reader.R;
import com.soltato.reader.model.Article;

public class MagazineCell extends LinearLayout {
    public MagazineCell(Context context) {
        super(context);
        setClickable(true);
        // On API 18 and later onLayout rebinds the card only when the bounds changed or a refresh
        // is pending; on older releases every layout pass rebinds it.
        if (Build.VERSION.SDK_INT >= 18) {
            useLayoutCheck = true;
        }
    }

    /**
     * Order matters: the first renderer that reports itself applicable wins, and the last one is
     * also the default when none does.
     */
    private static CardRenderer[] cellLayouts = new CardRenderer[] {
        new ImageOnlyCard(), new TallImageCard(), new InsetImageCard(), new LandscapeImageCard(),
        new TextOnlyCard()
    };

    View.OnClickListener primaryActionListener;

    public void setOnPrimaryActionClickListener(View.OnClickListener listener) {
        primaryActionListener = listener;
    }

    View.OnClickListener secondaryActionListener;

    public void setOnSecondaryActionClickListener(View.OnClickListener listener) {
        secondaryActionListener = listener;
    }

    private Article item;

    public Article getItem() {
        return this.item;
    }

    /**
     * A null article or one equal to the current item is ignored; a new item only updates the
     * stored article and background, and the card view is rebuilt only once needsMeasure is set
     * again, as refresh does.
     */
    public void setItem(Article article) {
        if (article != null && !article.equals(item)) {
            item = article;
            updateBackground();
        }
    }

    private CardRenderer activeLayout;
    private View cellView;

    /**
     * Removing the old card and setting needsMeasure makes the next onMeasure pick a renderer and
     * build a new view; pendingLayout makes onLayout rebind it even when the bounds did not
     * change.
     */
    public void refresh() {
        if (cellView != null) {
            this.removeView(cellView);
        }
        updateBackground();
        needsMeasure = true;
        pendingLayout = true;
        this.forceLayout();
    }

    /**
     * Requires item to be set, since its read state chooses between the read and unread theme
     * attributes before the resolved resource becomes the background.
     */
    private void updateBackground() {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(
            item.isRead() ? R.attr.magazineReadCellBackground :
            R.attr.magazineUnreadCellBackground, value, true);
        setBackgroundResource(value.resourceId);
    }

    boolean needsMeasure = true;
    private int cellWidth = 0;
    private int cellHeight = 0;
    private boolean useLayoutCheck = false;
    private boolean pendingLayout = false;

    /**
     * Both handlers read the listener fields at click time, so listeners may be set before or
     * after the card view is built.
     */
    private View.OnClickListener primaryClickHandler = new MagazinePrimaryClickListener(this);

    private View.OnClickListener secondaryClickHandler = new MagazineSecondaryClickListener(this);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = LinearLayout.MeasureSpec.getSize(widthMeasureSpec);
        int height = LinearLayout.MeasureSpec.getSize(heightMeasureSpec);
        // With a zero width or height nothing is built and needsMeasure stays true, so a later
        // pass with a real size builds the card.
        if (needsMeasure && width > 0 && height > 0) {
            needsMeasure = false;
            LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            int margin = getContext().getResources().getDimensionPixelSize(
                R.dimen.magazine_cell_margin);
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.bottomMargin = margin;

            int sizeW = width - layoutParams.leftMargin - layoutParams.rightMargin;
            int sizeH = height - layoutParams.topMargin - layoutParams.bottomMargin;

            // The cell size is captured on every build. For example, a width of 300 with a margin
            // of 8 gives 284.
            cellWidth = sizeW;
            cellHeight = sizeH;

            activeLayout = cellLayouts[cellLayouts.length - 1];
            Article item = getItem();
            for (int i = 0; i < cellLayouts.length; i++) {
                if (cellLayouts[i].isApplicable(getContext(), item, cellWidth, cellHeight)) {
                    activeLayout = cellLayouts[i];
                    break;
                }
            }

            // Renderers without a summary fill the whole cell: the margins are added back to the
            // size and zeroed, so with the example above the inner width of 284 becomes 300 again.
            if (!activeLayout.supportsSummary()) {
                cellWidth = cellWidth + (margin * 2);
                cellHeight = cellHeight + (margin * 2);
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;
            }

            cellView = activeLayout.createView(getContext(), item, cellWidth, cellHeight);

            // A renderer may omit either action view; a missing id simply leaves that action
            // without a handler.
            View primaryAction = cellView.findViewById(R.id.primary_action);
            if (primaryAction != null) {
                primaryAction.setOnClickListener(primaryClickHandler);
            }
            View secondaryAction = cellView.findViewById(R.id.secondary_action);
            if (secondaryAction != null) {
                secondaryAction.setOnClickListener(secondaryClickHandler);
            }

            // addViewInLayout adds the card without requesting another layout while this measure
            // pass is running, and super.onMeasure below then measures it.
            this.addViewInLayout(cellView, 0, layoutParams);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (useLayoutCheck) {
            if (changed || pendingLayout) {
                layoutCell(getItem(), getWidth(), getHeight());
            }
        } else {
            layoutCell(getItem(), getWidth(), getHeight());
        }
        // Cleared after every pass so that, on API 18 and later, later layouts with unchanged
        // bounds skip rebinding.
        pendingLayout = false;
    }

    private void layoutCell(Article item, int width, int height) {
        // Does nothing until both an article and a renderer exist, that is before the first
        // successful build.
        if (item != null && activeLayout != null) {
            activeLayout.bindView(getItem(), cellView, width, height);
        }
    }
}
