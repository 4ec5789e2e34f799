package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that cuts its text to the lines that fit its height. It ends the text at the last
 * space, followed by "...".
 */
public class EllipsisTextView extends TextView {

    private boolean ellipsized;
    private boolean needsEllipsis;
    private boolean settingText;
    private String fullText;

    /**
     * These defaults build the measuring layout until setLineSpacing supplies real values.
     */
    private float lineMultiplier = 1.2F;
    private float lineSpacingExtra = 0.0F;

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Cache these so we can build the Layout later.
        this.lineSpacingExtra = add;
        this.lineMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
            int after) {
        super.onTextChanged(text, start, before, after);

        // Remember the full text unless the shortened text is being set here
        if (!this.settingText) {
            // The original text is kept so each ellipsize pass starts from it, not from an already
            // shortened copy.
            this.fullText = text.toString();
            this.needsEllipsis = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.needsEllipsis) {
            // Shortening happens at draw time, when width and height are known.
            ellipsize();
        }

        super.onDraw(canvas);
    }

    private void ellipsize() {
        boolean ellipses = false;
        String text = this.fullText;

        Layout layout = buildLayout(text);

        // Height available to text inside the padding.
        int bottomLimit = getHeight() - (getPaddingBottom() + getPaddingTop());
        int endingLine = layout.getLineForVertical(bottomLimit);

        // Only text whose line at the bottom edge runs past it is cut.
        if (layout.getLineBottom(endingLine) > bottomLimit) {
            // Work backwards until the last line is positioned a full line above the bottom, keeping
            // at least the first line
            while (endingLine > 0 && (layout.getLineBottom(endingLine) >= bottomLimit)) {
                endingLine--;
            }

            int width = getWidth() - (getPaddingRight() + getPaddingLeft());
            // Offset at the full content width on the ending line, which is the end of that line.
            int endingOffset = layout.getOffsetForHorizontal(endingLine, width);

            if (endingOffset > 0) {
                // The cut falls at the last space so no word is split. Without a space the text is
                // cut hard and gets no "...".
                int lastSpace = this.fullText.substring(0, endingOffset).lastIndexOf(' ');
                if (lastSpace > -1) {
                    text = this.fullText.substring(0, lastSpace) + "...";
                } else {
                    text = this.fullText.substring(0, endingOffset);
                }
                ellipses = true;
            }
        }

        // setText runs only when the text changes. The settingText flag keeps onTextChanged from
        // replacing fullText with the shortened text.
        if (!text.equals(getText())) {
            this.settingText = true;
            try {
                setText(text);
            } finally {
                this.settingText = false;
            }
        }

        // flip flag only when called from onDraw()
        this.needsEllipsis = false;
        // only change state if necessary
        if (ellipses != this.ellipsized) {
            this.ellipsized = ellipses;
        }
    }

    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                 android.text.Layout.Alignment.ALIGN_NORMAL, this.lineMultiplier, this.lineSpacingExtra, false);
    }
}
