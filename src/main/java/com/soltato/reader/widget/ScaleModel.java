/*
 * Stores the new aspect ratio divided by the previous one, e.g. 200x100 after 100x100 gives 2.0,
 * calling setChanged only when it differs; observers still need notifyObservers.
 */
package com.soltato.reader.widget;

import java.util.Observable;

public class ScaleModel extends Observable {
    private float scale;

    public float get() {
        return scale;
    }

    public void updateScale(float prevWidth, float prevHeight, float newWidth, float newHeight) {
        float scale = (newWidth / newHeight) / (prevWidth / prevHeight);
        if (scale != this.scale) {
            this.scale = scale;
            setChanged();
        }
    }
}
