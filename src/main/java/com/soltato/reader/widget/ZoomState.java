/*
 * Observable holder of zoom and pan values with getters only; getZoomX and getZoomY scale the
 * stored zoom by a ratio the caller gives.
 */
package com.soltato.reader.widget;

import java.util.Observable;

public class ZoomState extends Observable {
    private float zoom;
    private float panX;
    private float panY;

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    /**
     * Neither method returns more than zoom. Here a ratio under 1 lowers it. In getZoomY a ratio
     * over 1 does.
     */
    public float getZoomX(float ratio) {
        return Math.min(zoom, zoom * ratio);
    }

    /**
     * With zoom 2 and ratio 4, getZoomX gives 2 and this gives 0.5.
     */
    public float getZoomY(float ratio) {
        return Math.min(zoom, zoom / ratio);
    }

}
