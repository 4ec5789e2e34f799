package com.soltato.reader.widget;

import java.util.Observable;

public class ZoomLimiter extends Observable {
    private float limit;
    private float minScale;
    private float maxScale;

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Neither method returns more than limit. Here a ratio under 1 lowers it. In scaleDown a ratio
     * over 1 does.
     */
    public float scaleUp(float ratio) {
        return Math.min(limit, limit * ratio);
    }

    public float scaleDown(float ratio) {
        return Math.min(limit, limit / ratio);
    }

}
