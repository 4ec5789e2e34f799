/*
 * Defines a card layout: whether it fits an article in a given box, how it builds and binds its
 * view, and whether it shows a summary.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.view.View;

import com.soltato.reader.model.Article;

public interface CardRenderer {

    public boolean isApplicable(Context context, Article item, int width, int height);

    public View createView(Context context, Article item, int maxWidth, int maxHeight);

    public boolean supportsSummary();

    public void bindView(Article item, View view, int maxWidth, int maxHeight);
}
