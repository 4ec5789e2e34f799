/*
 * Puts a HorizontalGridView fed by a list adapter into a live activity and checks the pages it
 * builds, with 2 columns by 2 rows giving four cells a page. After the list changes, a page must
 * show the new text. After the list adapter is removed, no pages may remain.
 */
package com.soltato.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltato.reader.ReaderTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(ReaderTestRunner.class)
public class HorizontalGridViewTest {

    @Test
    public void cellsShowTheListAdaptersCurrentItemsAfterAChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
        HorizontalGridView grid = new HorizontalGridView(activity);
        grid.setColumns(2);
        grid.setRows(2);
        grid.setListAdapter(adapter);
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();
        // The grid's own adapter counts pages: six items over four cells a page makes 2.
        assertEquals(2, grid.getAdapter().getCount());

        items.set(0, "a starred");
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();

        GridLayout firstPage = null;
        // The page is found by the text of its first cell rather than by child index, so the order
        // of the children does not matter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View page = grid.getChildAt(i);
            if (((TextView) ((GridLayout) page).getChildAt(0)).getText().toString().startsWith("a")) {
                firstPage = (GridLayout) page;
            }
        }
        assertEquals("a starred", ((TextView) firstPage.getChildAt(0)).getText().toString());
    }

    @Test
    public void removingTheListAdapterLeavesNoPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i"));
        HorizontalGridView grid = new HorizontalGridView(activity);
        grid.setColumns(2);
        grid.setRows(2);
        grid.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();

        grid.setListAdapter(null);
        // Setting the current item after the adapter is gone must not bring any page back.
        grid.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, grid.getChildCount());
    }
}
