/*
 * Exposes a static prepare method whose body is empty, so calling it has no effect.
 */
package com.soltato.reader;

import android.view.View;

public class ViewHelper {

    public static void prepare(View view) {
    }

}
