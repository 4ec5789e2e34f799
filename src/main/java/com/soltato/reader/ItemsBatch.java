/*
 * Plain holder for a list of items with start, end and total counts; it has no logic.
 */
package com.soltato.reader;

import java.util.ArrayList;

class ItemsBatch {
    public ArrayList items;
    public int start;
    public int end;
    public int total;
}
