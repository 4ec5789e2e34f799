/*
 * Checks that every layout, menu and app theme in R inflates or resolves, walking R's generated
 * fields by reflection so new resources are covered without being listed. Menus inflate into the
 * last activity the layout loop created. The theme test resolves the AppTheme attribute set
 * against each theme and requires every attribute to have a value.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ReaderTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsAndMenusInflate() throws Exception {
        Activity activity = null;
        // Each public static field of R.layout is a layout id, read with getInt(null).
        for (Field f : R.layout.class.getFields()) {
            // a fresh activity each, so the fragments' ids don't clash
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setTheme(R.style.AppTheme_Light_GrayIcons);
            // a root to merge into (ItemView pages) and to take the layout params
            FrameLayout root = new FrameLayout(activity);
            View view = activity.getLayoutInflater().inflate(f.getInt(null), root, true);
            // With attachToRoot true, inflate returns the root itself, and a layout whose root is
            // a merge tag inflates only when a root is given.
            assertTrue(f.getName(), root.getChildCount() > 0 && view == root);
        }
        for (Field f : R.menu.class.getFields()) {
            // A PopupMenu's menu is a plain Menu to inflate into without an action bar; activity
            // is the last one from the layout loop, and stays null if R.layout has no fields.
            Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
            activity.getMenuInflater().inflate(f.getInt(null), menu);
            assertTrue(f.getName(), menu.size() > 0);
        }
        // the submenus the code clears
        Menu main = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(R.menu.main_menu, main);
        // These items must keep their submenus, which the code clears and refills; a missing id
        // makes findItem return null and the test fail.
        for (int id : new int[] {R.id.mark_as_read, R.id.mobilize, R.id.speak, R.id.sort_by}) {
            assertNotNull(main.findItem(id).getSubMenu());
        }
    }

    @Test
    public void everyThemeDefinesTheAttrsTheCodeReads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int themes = 0;
        for (Field f : R.style.class.getFields()) {
            // Only styles named AppTheme_ and WidgetConfigureDialog count as themes.
            if (!f.getName().startsWith("AppTheme_") && !f.getName().equals("WidgetConfigureDialog")) continue;
            Resources.Theme theme = activity.getResources().newTheme();
            // force true lets the style's values overwrite any the new theme already holds.
            theme.applyStyle(f.getInt(null), true);
            TypedArray a = theme.obtainStyledAttributes(StyleableIds.AppTheme);
            // The AppTheme styleable lists 65 attributes; changing that set means updating this
            // count.
            assertEquals(65, a.length());
            for (int i = 0; i < a.length(); i++) {
                // hasValue is false for any attribute the theme leaves undefined, so every theme
                // must define all 65.
                assertTrue(f.getName() + " attr " + i, a.hasValue(i));
            }
            assertNotNull(a.getDrawable(StyleableIds.AppTheme_listDragShadowBackground));
            assertTrue(a.getString(StyleableIds.AppTheme_itemViewStyle).length() > 0);
            for (int i : new int[] {StyleableIds.AppTheme_contentBackground, StyleableIds.AppTheme_magazineDescriptionColor}) {
                // These attributes must resolve to a colour int, not to a drawable or a reference.
                int type = a.getType(i);
                assertTrue(f.getName() + " colour " + i, type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT);
            }
            a.recycle();
            themes++;
        }
        // 12 styles pass the filter; adding or removing a theme changes this number.
        assertEquals(12, themes);
    }
}
