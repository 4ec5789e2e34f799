/*
 * Carries the controller's mode and the tag and grid fragments' saved states across a
 * configuration change.
 */
package com.soltato.reader;

class SavedState {
    public int mode;
    public Object tagsState;
    public Object gridState;
}
