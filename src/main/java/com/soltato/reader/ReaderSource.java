package com.soltato.reader;

import android.util.SparseIntArray;

import com.soltato.reader.model.Article;
import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

/**
 * A source of Article items; item counts and pages of items are loaded by tasks that report to the
 * listeners passed in.
 */
public interface ReaderSource {
	boolean isLoaded();
	int markAsRead(ArrayList items, boolean all, int tagId, int feedId,
			int sortOrder, SetReceiver receiver);
	String getName();
	void reset();
	CountTask createCountTask(int tagId, int feedId, boolean unreadOnly, CountListener listener);
	PagedLoadTask createLoadTask(int tagId, int feedId, boolean unreadOnly, byte mode,
			Article anchor, int sortOrder, int pageSize, LoadListener listener);
	Article getItem(int index);
	void reloadUnreadCounts();
	SparseIntArray getTagUnreadCounts();
	SparseIntArray getFeedUnreadCounts();
}
