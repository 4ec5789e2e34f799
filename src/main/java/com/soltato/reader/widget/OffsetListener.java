/*
 * Single-method callback for an x and y pair; callers decide what the values measure.
 */
package com.soltato.reader.widget;

/**
 * Callback that receives two integers in one call.
 */
public interface OffsetListener {
    void onOffsetChanged(int x, int y);
}
