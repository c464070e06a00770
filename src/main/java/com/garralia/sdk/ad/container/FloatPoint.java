package com.garralia.sdk.ad.container;

/**
 * A point in pixels, with fractions.
 */
public final class FloatPoint {
    public final float x;
    public final float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
