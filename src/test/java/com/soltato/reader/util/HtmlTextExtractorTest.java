/*
 * Walks a parsed body with HtmlTextExtractor through Jsoup's NodeTraversor and compares the
 * collected text with the expected line breaks, bullets and spaces.
 */
package com.soltato.reader.util;

import static org.junit.Assert.assertEquals;

import com.soltato.reader.ReaderTestRunner;

import org.jsoup.Jsoup;
import org.jsoup.select.NodeTraversor;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ReaderTestRunner.class)
public class HtmlTextExtractorTest {

    private static String extract(String html) {
        HtmlTextExtractor extractor = new HtmlTextExtractor();
        NodeTraversor.traverse(extractor, Jsoup.parse(html).body());
        return extractor.toString();
    }

    @Test
    public void blocksEndInNewlinesAndListItemsGetBullets() {
        assertEquals("Title\nFirst line\nnext\n\n \u2022 one\n \u2022 two",
                extract("<h1>Title</h1><p>First line<br>next</p><ul><li>one</li><li>two</li></ul>"));
    }

    @Test
    public void spacesAreNotRepeatedNorLeading() {
        // The blank span, the space after a and the blank italic all collapse into the single
        // space between a and b, and nothing leads.
        assertEquals("a b", extract("<span> </span><b>a</b> <i> </i>b"));
    }
}
