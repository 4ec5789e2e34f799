/*
 * Plain holder for a grid's visible range, pending scroll position and loaded items.
 */
package com.soltato.reader;

import java.util.ArrayList;

class GridState {
    public int firstVisible;
    public int lastVisible;
    public int pendingScrollPosition;
    public ArrayList items;
}
