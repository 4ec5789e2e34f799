package com.soltato.reader;

public interface IndexChangeListener {

    void onTagSelected(int tagId, int feedId);
}
