/*
 * Sorts WeightedView objects by descending weight: with weights 2 and 1, Float.compare(1, 2) is
 * negative, so the weight 2 view comes first.
 */
package com.soltato.reader.widget;

import java.util.Comparator;

class WeightComparator implements Comparator {
    WeightComparator(MagazineLayoutView layoutView) {
        layout = layoutView;
    }

    final MagazineLayoutView layout;
    
    @Override
    public int compare(Object o1, Object o2) {
        return compareByWeight((WeightedView)o1, (WeightedView)o2);
    }

    public int compareByWeight(WeightedView lhs, WeightedView rhs) {
        return Float.compare(rhs.weight, lhs.weight);
    }
}
