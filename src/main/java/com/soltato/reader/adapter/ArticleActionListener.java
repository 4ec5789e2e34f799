/*
 * CardArticleAdapter keeps one in stateListener, set by setActionListener.
 */
package com.soltato.reader.adapter;

/**
 * Receives the adapter position of a row whose action icon was tapped or swiped.
 */
public interface ArticleActionListener {
    void onPrimaryAction(int position);
    void onSecondaryAction(int position);
}
