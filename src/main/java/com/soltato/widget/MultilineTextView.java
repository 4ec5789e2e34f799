/*
 * A TextView that measures and draws its own text with a StaticLayout cut to the whole lines that
 * fit both the height and the max line count. When both dimensions are exact, measuring only flags
 * a pending layout and onDraw builds it at the final size. Otherwise onMeasure builds it at once
 * and sets the height from its last line. The line-spacing and max-lines overrides only store
 * their values for this layout and do not call the TextView versions.
 */
package com.soltato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultilineTextView extends TextView {

	/**
	 * Null when no text fits, and then nothing is drawn.
	 */
	private StaticLayout layout;
	// The superclass constructor may already have set these from layout attributes through the
	// setters below, so only unset ones take the defaults.
	private float lineSpacingMultiplier = this.lineSpacingMultiplier > 0 ? this.lineSpacingMultiplier : 1.0f;
	private float lineSpacingAdd;
	private int maxLines = this.maxLines > 0 ? this.maxLines : Integer.MAX_VALUE;
	private final TextPaint textPaint = new TextPaint();
	/**
	 * Set when measuring skipped building the layout; cleared by each successful build.
	 */
	private boolean layoutPending = false;

	public MultilineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultilineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultilineTextView(Context context) {
		super(context);
	}

	@Override
	public void setLineSpacing(float add, float multiplier) {
		this.lineSpacingAdd = add;
		this.lineSpacingMultiplier = multiplier;
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		//If exact size is specified we don't really care
		//what's the text size is or how many lines we have
		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(width, height);
			// The text is laid out at draw time, at the final size.
			layoutPending = true;
		} else {
			//We need to figure out the best size for this view
			buildLayout(width, height);
			if (layout != null) {
				final int lastLineNo = layout.getLineCount() - 1;
				// Height is the bottom of the last kept line plus the font descent rounded up,
				// plus vertical padding; for example, a descent of 4.2 adds round(4.7) = 5.
				final int calculatedHeight = layout.getLineBottom(lastLineNo)
						+ Math.round(layout.getPaint().getFontMetrics().descent + 0.5f)
						+ getPaddingTop() + getPaddingBottom();

				setMeasuredDimension(
						width,
						calculatedHeight
				);
			} else {
				setMeasuredDimension(width, 0);
			}
		}
	}

	private void buildLayout(final int width, final int height) {
		if (getText() == null) {
			return;
		}

		final String text = getText().toString();
		final TextPaint textPaint = getPaint();
		final StaticLayout preLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);

		final int limitedMaxLine = Math.min(maxLines - 1, preLayout.getLineForVertical(height));

		int lineBottom = preLayout.getLineBottom(limitedMaxLine);
		int newLimitedMaxLine = limitedMaxLine;
		while (lineBottom > height && newLimitedMaxLine > 0) {
			--newLimitedMaxLine;
			lineBottom = preLayout.getLineBottom(newLimitedMaxLine);
		}

		// Index just past the last kept line's text; zero or less means nothing fits, and the
		// layout is dropped.
		final int newSnippetEndingWord = Math.min(preLayout.getLineEnd(newLimitedMaxLine), text.length());

		if (newSnippetEndingWord <= 0) {
			layout = null;
			return;
		}

		// The kept text is laid out again on its own, so the drawn layout holds only those lines.
		final String filteredText = text.substring(0, newSnippetEndingWord);
		layout = new StaticLayout(filteredText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);
		layoutPending = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getHeight() < textPaint.getTextSize()) {
			return;
		}
		if (layoutPending) {
			// A pending layout is built here at the view's final size.
			buildLayout(getWidth(), getHeight());
		}
		if (layout != null) {
			// The color is synced to the current state before each draw, since the layout paints
			// with the view's own paint.
			getPaint().setColor(getCurrentTextColor());
			layout.draw(canvas);
		}
	}
}
