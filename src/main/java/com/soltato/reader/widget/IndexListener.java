/*
 * Single-method callback; the meaning of the index is set by whoever calls it.
 */
package com.soltato.reader.widget;

/**
 * Callback that receives a single integer when a value changes.
 */
public interface IndexListener {
    void onIndexChanged(int index);
}
