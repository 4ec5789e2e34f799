/*
 * Polled by long-running work such as clearCache to stop early.
 */
package com.soltato.reader.image;

public interface CancelSignal {
    public boolean isCancelled();
}
