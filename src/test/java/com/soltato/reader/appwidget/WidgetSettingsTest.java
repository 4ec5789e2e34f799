/*
 * Checks that a widget's settings stored in the old single-string form are read once into a
 * settings object, and that a later save through that object takes precedence over the old string.
 */
package com.soltato.reader.appwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.soltato.reader.ReaderTestRunner.class)
public class WidgetSettingsTest {

    /** A legacy "widget_<id>" string is taken over once; settings saved afterwards stay. */
    @Test
    public void legacySettingsMoveOnceAndLaterSavesStay() {
        Context context = RuntimeEnvironment.getApplication();
        // Of the pipe-separated values, the assertions tie 12 to the feed, 30 to the item count
        // and 18 to the font size.
        context.getSharedPreferences("com.soltato.reader.appwidget.WidgetConfigure", Context.MODE_PRIVATE).edit()
                .putString("widget_7", "-1|12|30|true|18").commit();
        WidgetSettings settings = WidgetConfigure.loadSettings(context, 7);
        assertEquals(12, settings.feedId);
        assertEquals(30, settings.numberOfItems);
        assertEquals(18, settings.fontSize);

        // Saving 10 and loading 10 back shows the old string, which still says 30, is no longer
        // read once a save has happened.
        settings.numberOfItems = 10;
        settings.save(context, 7);
        assertEquals(10, WidgetConfigure.loadSettings(context, 7).numberOfItems);
    }
}
