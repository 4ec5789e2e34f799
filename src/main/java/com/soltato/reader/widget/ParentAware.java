/*
 * Any View subclass already satisfies this, since View has a public getParent returning
 * ViewParent.
 */
package com.soltato.reader.widget;

import android.view.ViewParent;

/**
 * Supplies a ViewParent to code that holds only this interface.
 */
public interface ParentAware {
    ViewParent getParent();
}
