package com.soltato.reader.widget;

/**
 * A recursive partition node.
 */
public class LayoutNode {
    public int orientation;
    /**
     * Sort key for NodeWeightComparator, which orders larger weights first.
     */
    public float weight;
    public float extent;
    /**
     * Stays -1 until a cell index is assigned.
     */
    public int cellIndex = -1;
    public LayoutNode[] children;
}
