package com.soltato.reader.widget;

import android.view.View;

/**
 * A view paired with a layout weight.
 */
public class WeightedView {
    /**
     * Sort key for WeightComparator, which orders larger weights first.
     */
    public float weight;
    public View view;
}
