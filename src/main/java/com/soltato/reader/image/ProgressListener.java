/*
 * Receives progress as items done so far out of a total.
 */
package com.soltato.reader.image;

public interface ProgressListener {
    public void onProgress(int current, int total);
}
