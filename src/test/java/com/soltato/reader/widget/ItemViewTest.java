/*
 * Sets an article whose content holds a {{NotedBy:Ann}} marker on an ItemView, then reads the HTML
 * last loaded into its WebView through Robolectric's shadow. The check is that the marker became
 * the bold name and the text on both sides of it was kept.
 */
package com.soltato.reader.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import com.soltato.reader.AppSettings;
import com.soltato.reader.R;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ReaderTestRunner.class)
public class ItemViewTest {

    @Test
    public void readerShowsTheWholeArticleAroundANote() {
        ItemView view = new ItemView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppSettings.getTheme()));
        Article article = new Article();
        article.id = 7;
        article.link = "http://example.com/a";
        article.title = "A title";
        article.content = "<p>Start {{NotedBy:Ann}} and the end.</p>";
        view.setItem(article);

        // The shadow records the latest loadDataWithBaseURL call, so this is the page as the
        // reader shows it.
        String html = shadowOf((WebView) view.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Start "));
        assertTrue(html, html.contains("<strong>Ann</strong>"));
        assertTrue(html, html.contains(" and the end.</p>"));
    }
}
