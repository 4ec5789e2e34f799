/*
 * Plain holder for start, end and total counts plus an arbitrary tag object; it has no logic.
 */
package com.soltato.reader;

class ListState {
    public int start;
    public int end;
    public int total;
    public Object tag;
}
