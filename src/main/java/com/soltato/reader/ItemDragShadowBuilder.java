package com.soltato.reader;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ItemDragShadowBuilder extends View.DragShadowBuilder {

    private Drawable backgroundDrawable;

    final SubscriptionsActivity activity;

    public ItemDragShadowBuilder(SubscriptionsActivity activity, View v) {
        super(v);
        this.activity = activity;

        // fetch background drawable from the theme
        final TypedArray a = v.getContext().obtainStyledAttributes(StyleableIds.AppTheme);
        this.backgroundDrawable = a.getDrawable(0);
        this.backgroundDrawable.setCallback(v);
        this.backgroundDrawable.setBounds(0, 0, 400, v.getHeight());
        a.recycle();
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // Defines the width, height and touch point of the drag shadow
        super.onProvideShadowMetrics(size, touch);
        size.x = 400;
        touch.x = 200;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // Draws the background and then the view

        super.onDrawShadow(canvas);

        backgroundDrawable.draw(canvas);
        getView().draw(canvas);
    }
}
