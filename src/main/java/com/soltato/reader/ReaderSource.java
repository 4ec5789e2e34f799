package com.soltato.reader;

import android.util.SparseIntArray;

import com.soltato.reader.model.Article;
import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

/**
 * A source of Article items; layout counting and rendering are created as tasks that report to the
 * listeners passed in.
 */
public interface ReaderSource {
	boolean isLoaded();
	int loadEntries(ArrayList items, boolean readFirst, int count, int page,
			int position, SetReceiver handler);
	String getName();
	void reset();
	CountTask createLayout(int width, int height, boolean displayImages, CountListener handler);
	PagedLoadTask createRenderer(int width, int height, boolean font, byte anum,
			Article backPage, int itemsInBack, int viewType, LoadListener handler);
	Article getItem(int index);
	void clearCache();
	SparseIntArray getPositions();
	SparseIntArray getHeights();
}
