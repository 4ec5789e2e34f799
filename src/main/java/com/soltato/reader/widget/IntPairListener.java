package com.soltato.reader.widget;

/**
 * Callback that receives two integers in one call.
 */
public interface IntPairListener {
    void onValues(int first, int second);
}
