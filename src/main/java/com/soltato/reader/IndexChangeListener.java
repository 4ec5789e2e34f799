package com.soltato.reader;

public interface IndexChangeListener {

    void onIndexChanged(int firstVisibleItem, int visibleItemCount);
}
