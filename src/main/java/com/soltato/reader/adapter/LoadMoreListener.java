/*
 * Single-method callback that is handed an Article through onItemBound.
 */
package com.soltato.reader.adapter;

import com.soltato.reader.model.Article;

public interface LoadMoreListener
{
    void onItemBound( Article candidate );
}
