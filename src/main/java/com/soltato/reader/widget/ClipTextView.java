/*
 * View that draws a string in two blocks: a first block inset by the left and right margins and
 * reaching down to marginTop, then an overflow block below it at full width. Both blocks are cut
 * to whole lines that fit in the view's height. onLayout only marks the layout stale, and onDraw
 * runs layoutText with the current size when it is flagged. layoutText builds the StaticLayouts
 * and the overflow's vertical offset. Only setText requests a new layout; the margin, spacing and
 * max-line setters take effect at the next layout.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class ClipTextView extends View {
    private String text;
    /**
     * A marginTop of 0 means unset, and layoutText then replaces it for good with the view height.
     */
    private int marginLeft = 0, marginRight = 0, marginTop = 0;
    private float lineMultiplier = 1.0f, lineSpacing = 0.0f;
    private int maxLines = Integer.MAX_VALUE;
    private final TextPaint paint = new TextPaint();
    private StaticLayout firstLayout, overflowLayout;
    /**
     * Set by onLayout and cleared only when layoutText reaches its end, so its early returns leave
     * it set and the next draw lays out again.
     */
    private boolean needsLayout = false;
    /**
     * Y at which overflowLayout is drawn: the bottom of the first block's last kept line.
     */
    private int overflowTop = 0;

    public ClipTextView(Context context) {
        super(context);
        init();
    }
    public ClipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ClipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        if (text != null) {
            this.text = text;
            requestLayout();
            invalidate();
        }
    }

    public void setTextColor(int color) {
        this.paint.setColor(color);
    }

    public void setTextSize(float size) {
        this.paint.setTextSize(size);
    }

    public void setTypeface(Typeface typeFace) {
        this.paint.setTypeface(typeFace);
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setLineMutiplier(float lineMultiplier) {
        this.lineMultiplier = lineMultiplier;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only when both width and height are exact is the spec size used; otherwise the size from
        // super.onMeasure stands.
        if (specWidthMode == MeasureSpec.EXACTLY && specHeightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(specWidth, specHeight);
            return;
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        needsLayout = true;
    }

    private void layoutText(int width, int height) {
        if (this.text == null) {
            return;
        }

        // If marginTop isn't set, set it to current height.
        if (this.marginTop == 0) {
            // With marginTop equal to the height, the first block may fill the whole view, and the
            // overflow block is skipped because marginTop < height fails.
            this.marginTop = height;
        }

        // Layout entire text:
        int maxWidth = width - this.marginLeft - this.marginRight;
        // This first pass lays out the whole text only to find line positions; it is rebuilt below
        // with just the kept characters.
        this.firstLayout = new StaticLayout(text, this.paint, maxWidth, Layout.Alignment.ALIGN_NORMAL,
                this.lineMultiplier, this.lineSpacing, false);

        // Get the last visible line:
        int lastVisibleLine = Math.min(this.maxLines - 1, this.firstLayout.getLineForVertical(this.marginTop));
        int lastVisibleLineY = this.firstLayout.getLineBottom(lastVisibleLine);
        if (lastVisibleLineY > height) {
            // Shorten:
            while (lastVisibleLineY > height && lastVisibleLine > 0) {
                lastVisibleLine--;
                lastVisibleLineY = this.firstLayout.getLineBottom(lastVisibleLine);
            }
        } else {
            // Extend to last line:
            int lastAllowedLine = Math.min(this.maxLines - 1, this.firstLayout.getLineCount() - 1);
            while (lastVisibleLineY < this.marginTop && lastVisibleLineY < height && lastVisibleLine < lastAllowedLine) {
                lastVisibleLine++;
                lastVisibleLineY = this.firstLayout.getLineBottom(lastVisibleLine);
            }
        }

        int lastVisibleChar = this.firstLayout.getLineEnd(lastVisibleLine);
        lastVisibleChar = Math.min(lastVisibleChar, this.text.length());

        // A kept end of 0 means no text fits, so both layouts are cleared and nothing is drawn.
        if (lastVisibleChar <= 0) {
            // When no character fits, neither block is drawn.
            this.firstLayout = null;
            this.overflowLayout = null;
            return;
        }

        this.firstLayout = new StaticLayout(this.text.substring(0, lastVisibleChar),
                this.paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, this.lineMultiplier, this.lineSpacing, false);
        this.overflowTop = lastVisibleLineY;

        // The overflow block exists only when marginTop is inside the view; it takes the rest of
        // the text, trimmed, at full width without margins.
        if (this.marginTop < height) {
            String overflow = this.text.substring(lastVisibleChar).trim();
            this.overflowLayout =  new StaticLayout(overflow,
                    this.paint, width, Layout.Alignment.ALIGN_NORMAL, this.lineMultiplier, this.lineSpacing, false);

            // This is the height left under the first block; with height 200 and a first block
            // ending at 150 it is 50, and overflow lines are dropped from the end until the last
            // one ends within 50.
            int remainderMax = height - lastVisibleLineY;
            int lastOverflowLine = this.overflowLayout.getLineForVertical(remainderMax);
            int lastLineOverflowY = this.overflowLayout.getLineBottom(lastOverflowLine);
            while (lastLineOverflowY > remainderMax && lastOverflowLine > 0) {
                lastOverflowLine--;
                lastLineOverflowY = this.overflowLayout.getLineBottom(lastOverflowLine);
            }

            // If even the first overflow line is too tall, no overflow is drawn, and this return
            // leaves needsLayout set.
            if (lastLineOverflowY > remainderMax) {
                this.overflowLayout = null;
                return;
            }
            int lastOverflowChar = this.overflowLayout.getLineEnd(lastOverflowLine);
            lastOverflowChar = Math.min(lastOverflowChar, overflow.length());
            if (lastOverflowChar > 0) {
                this.overflowLayout =  new StaticLayout(overflow.substring(0, lastOverflowChar),
                        this.paint, width, Layout.Alignment.ALIGN_NORMAL, this.lineMultiplier, this.lineSpacing, false);
            } else {
                this.overflowLayout = null;
            }
        }
        this.needsLayout = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A view shorter than one text size draws nothing and skips layout.
        if (getHeight() < paint.getTextSize()) {
            return;
        }

        if (this.needsLayout) {
            layoutText(getWidth(), getHeight());
        }

        if (this.firstLayout != null) {
            // Only the first block is shifted by marginLeft; the overflow block starts at x 0.
            if (marginLeft > 0) {
                canvas.save();
                canvas.translate(marginLeft, 0);
            }
            this.firstLayout.draw(canvas);
            if (marginLeft > 0) {
                canvas.restore();
            }
        }

        if (this.overflowLayout != null) {
            canvas.save();
            canvas.translate(0, this.overflowTop);
            this.overflowLayout.draw(canvas);
            canvas.restore();
        }
    }
}
