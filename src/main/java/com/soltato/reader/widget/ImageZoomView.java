/*
 * View that draws a bitmap zoomed and panned by a ZoomState it observes, redrawing whenever that
 * state notifies. When the image is set or the view is laid out, resizeBitmap fits the bitmap into
 * a view-sized bitmap if it is smaller in either dimension. The ScaleModel is then updated with
 * the view and bitmap sizes, and its observers are notified. onDraw turns the zoom and the pan
 * fractions into a source rectangle of the bitmap, then clips it and the destination rectangle to
 * the bitmap's bounds.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer
{

    private Bitmap bitmap;
    private ZoomState zoomState;
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is drawn scaled.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The rectangles are reused on every draw instead of being allocated each time.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final ScaleModel aspectQuotient = new ScaleModel();

    public ImageZoomView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public void setImage(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        // resizeBitmap may replace the bitmap field, so the scale below is computed from the
        // resized bitmap.
        resizeBitmap(getWidth(), getHeight());
        aspectQuotient.updateScale(getWidth(), getHeight(), this.bitmap.getWidth(), this.bitmap.getHeight());
        aspectQuotient.notifyObservers();
        invalidate();
    }

    public void setZoomState(ZoomState inZoomState)
    {
        // The previous state is unsubscribed so its changes no longer trigger redraws here.
        if (zoomState != null)
        {
            zoomState.deleteObserver(this);
        }
        zoomState = inZoomState;
        zoomState.addObserver(this);
        invalidate();
    }

    public ScaleModel getAspectQuotient()
    {
        return aspectQuotient;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap == null || zoomState == null) {
            return;
        }

        float aspectQuotient = this.aspectQuotient.get();

        int vWidth   = getWidth();
        int vHeight  = getHeight();
        int bWidth   = bitmap.getWidth();
        int bHeight  = bitmap.getHeight();
        float panX = zoomState.getPanX();
        float panY = zoomState.getPanY();

        // Figure out the scale to where the image is the same size as the view, adjusted by the zoomState.
        float scaleX = zoomState.getZoomX(aspectQuotient) * vWidth  / bWidth;
        float scaleY = zoomState.getZoomY(aspectQuotient) * vHeight / bHeight;

        // The visible src rectangle is centered on (panX, panY) of the bitmap.
        srcRect.left = (int)(panX*bWidth - vWidth/(scaleX*2));
        srcRect.top = (int)(panY*bHeight - vHeight/(scaleY*2));
        srcRect.right = (int)(vWidth/scaleX + srcRect.left);
        srcRect.bottom = (int)(vHeight/scaleY + srcRect.top);

        // The src could now be off the bitmap; i.e. l < 0, t < 0, r > bWidth or b > bHeight.
        // If this is the case, clip the src rectangle and correspondingly move the
        // dstRect edges inwards by the scaled amount.
        dstRect.left = getLeft();
        dstRect.top = getTop();
        dstRect.right = getRight();
        dstRect.bottom = getBottom();
        // Each edge past the bitmap is clipped, and the destination edge moves in by that overrun
        // times the scale; a left of -100 at scaleX 2 moves the destination's left edge in by 200
        // px.
        if (srcRect.left < 0) {
            dstRect.left += -srcRect.left * scaleX;
            srcRect.left = 0;
        }
        if (srcRect.right > bWidth) {
            dstRect.right -= (srcRect.right-bWidth)*scaleX;
            srcRect.right = bWidth;
        }
        if (srcRect.top < 0) {
            dstRect.top += -srcRect.top * scaleY;
            srcRect.top = 0;
        }
        if (srcRect.bottom > bHeight) {
            dstRect.bottom -= scaleY * (srcRect.bottom-bHeight);
            srcRect.bottom = bHeight;
        }

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;

        resizeBitmap(width, height);
        aspectQuotient.updateScale(width, height, bitmap.getWidth(), bitmap.getHeight());
        aspectQuotient.notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        invalidate();
    }

    /**
     * A bitmap smaller than width by height in either dimension is copied, centered, into a new
     * ARGB_8888 bitmap of exactly that size, cropped around its center along any larger side, and
     * the original is recycled. A bitmap at least that big in both dimensions is kept. Any
     * Throwable, such as running out of memory, ends the method without rethrowing.
     */
    private void resizeBitmap(int width, int height) {
        Bitmap original = bitmap;
        final int w = original.getWidth() - width;
        final int h = original.getHeight() - height;
        if (w < 0 || h < 0) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int x = Math.max(0, w/2);
                int y = Math.max(0, h/2);
                Rect rFrom = new Rect(x, y, Math.min(width, original.getWidth())+x, Math.min(height, original.getHeight())+y);
                // The copied area is centered in the new bitmap; width 400 with a 300 px wide
                // original gives xoff 50, drawn from 50 to 350.
                int xoff = (width - rFrom.width())/2;
                int yoff = (height - rFrom.height())/2;
                Rect rTo = new Rect(xoff, yoff, width-xoff, height-yoff);
                canvas.drawBitmap(original, rFrom, rTo, null);
                original.recycle();
            } catch (Throwable oome) {
                return; //just forget all that
            }
        }
    }

}
