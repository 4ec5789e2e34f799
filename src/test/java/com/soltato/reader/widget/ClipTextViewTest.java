/*
 * Draws text views onto a TextCanvas, which records the text runs passed to its drawText calls
 * instead of painting them, and compares those runs with the text set. draw gives the view an
 * exact size, lays it out, and checks that the canvas saves and restores balance. ClipTextView is
 * checked for text flowing beside and below an inset, EllipsisTextView for the text it keeps, and
 * MultilineTextView for its line count.
 */
package com.soltato.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.widget.MultilineTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real font measurement, which the line breaking checked here depends
 * on.
 */
@RunWith(ReaderTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipTextViewTest {

    /** Records the text runs a view draws. */
    static class TextCanvas extends Canvas {
        /**
         * Runs in draw order, each followed by '|'. Splitting on '|' drops the empty piece after
         * the last one, so the piece count is the number of runs.
         */
        final StringBuilder drawn = new StringBuilder();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            drawn.append(text, start, end).append('|');
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            // Canvas takes an index and a count here, and StringBuilder.append(char[], int, int)
            // takes an offset and a length, so the same two numbers pass straight through.
            drawn.append(text, index, count).append('|');
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            drawn.append(text, start, end).append('|');
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.append(text).append('|');
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                float x, float y, boolean isRtl, Paint paint) {
            drawn.append(text, start, end).append('|');
        }
    }

    private static String draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // Compared after drawing: a view that saved the canvas and left it unrestored would change
        // this count.
        int saves = canvas.getSaveCount();
        view.draw(canvas);
        assertEquals("saves and restores balance", saves, canvas.getSaveCount());
        return canvas.drawn.toString();
    }

    @Test
    public void textThatFitsIsDrawnWhole() {
        ClipTextView view = new ClipTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(20);
        view.setText("Short summary.");
        assertEquals("Short summary.|", draw(view, 400, 200));
    }

    @Test
    public void textBesideTheInsetFlowsOnBelowItAtFullWidth() {
        ClipTextView view = new ClipTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(20);
        view.setMarginLeft(200);
        view.setMarginTop(40);
        String text = "The narrow block sits beside an image and the rest of the summary flows on"
                + " below it across the whole width of the cell until the text ends here.";
        view.setText(text);
        String drawn = draw(view, 400, 400);
        // At least three runs, so the text was broken across several lines rather than drawn as
        // one clipped run.
        assertTrue(drawn, drawn.split("\\|").length > 2);
        // Spaces are removed on both sides, so where lines break, and whether a space is kept
        // there, does not matter. The check is that every other character is drawn once and in
        // order.
        assertEquals(text.replace(" ", ""), drawn.replace("|", "").replace(" ", ""));
    }

    @Test
    public void emptyTextAfterOverflowingTextDrawsNothing() {
        ClipTextView view = new ClipTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(20);
        view.setMarginLeft(200);
        view.setMarginTop(40);
        view.setText("The narrow block sits beside an image and the rest of the summary flows on"
                + " below it across the whole width of the cell until the text ends here.");
        // The first draw leaves the view in its overflowed state; the second must draw none of
        // those lines for the empty text.
        draw(view, 400, 400);
        view.setText("");
        assertEquals("", draw(view, 400, 400));
    }

    @Test
    public void ellipsisTextThatFitsIsKeptWhole() {
        EllipsisTextView view = new EllipsisTextView(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new ViewGroup.LayoutParams(400, 200));
        view.setText("Short summary text.");
        draw(view, 400, 200);
        assertEquals("Short summary text.", view.getText().toString());
    }

    @Test
    public void ellipsisTextInAViewLowerThanALineKeepsItsFirstLine() {
        EllipsisTextView view = new EllipsisTextView(RuntimeEnvironment.getApplication(), null);
        // A height of 5 is less than one line, yet the view must keep a shortened first line
        // ending in "..." rather than emptying the text.
        view.setLayoutParams(new ViewGroup.LayoutParams(400, 5));
        view.setText("A summary of several words.");
        draw(view, 400, 5);
        assertTrue(view.getText().toString(), view.getText().toString().endsWith("..."));
    }

    @Test
    public void titleOfAnExactSizeIsDrawn() {
        MultilineTextView view = new MultilineTextView(RuntimeEnvironment.getApplication());
        view.setText("A title");
        assertEquals("A title|", draw(view, 400, 200));
    }

    @Test
    public void titleKeepsTheMaxLinesOfItsLayout() {
        // maxLines is given as an attribute, the way a layout file would set it.
        MultilineTextView view = new MultilineTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "1").build());
        view.setText("A long title that takes several lines in a narrow cell of the magazine page");
        // Measured first with an open height, so the height used for the draw is the one the view
        // picks for itself.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        String drawn = draw(view, 200, view.getMeasuredHeight());
        // One piece means a single run, however long the title is.
        assertEquals(drawn, 1, drawn.split("\\|").length);
    }
}
