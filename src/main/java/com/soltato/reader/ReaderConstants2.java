/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.soltato.reader;

public final class ReaderConstants2 {
}
