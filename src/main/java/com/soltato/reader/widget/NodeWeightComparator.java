/*
 * Sorts LayoutNode objects by descending weight: with weights 2 and 1, Float.compare(1, 2) is
 * negative, so the weight 2 node comes first.
 */
package com.soltato.reader.widget;

import java.util.Comparator;

class NodeWeightComparator implements Comparator {
    NodeWeightComparator(MagazineLayoutView layoutView) {
        layout = layoutView;
    }

    final MagazineLayoutView layout;
    
    @Override
    public int compare(Object o1, Object o2) {
        return compareNodeWeight((LayoutNode)o1, (LayoutNode)o2);
    }

    public int compareNodeWeight(LayoutNode lhs, LayoutNode rhs) {
        return Float.compare(rhs.weight, lhs.weight);
    }
}
