/*
 * Raw Comparator that casts both arguments to TreeNode, so any other type throws
 * ClassCastException; smaller type values sort first, and equal types fall back to
 * ReaderStore.compareTitles.
 */
package com.soltato.reader.image;

import com.soltato.reader.model.TreeNode;

import java.util.Comparator;

/**
 * Sorts tree nodes by type and then title
 */
final class TreeNodeComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareEntries((TreeNode)arg0, (TreeNode)arg1);
	}
	public int compareEntries(TreeNode e1, TreeNode e2) {
		if (e1==null || e2==null || e1.title==null || e2.title==null) return 1;
		return e1.type==e2.type ? ReaderStore.compareTitles(e1.title, e2.title) :
			e1.type - e2.type;
	}
}
