/*
 * A mutable half-open pixel rectangle built through create. Width and height are plain
 * differences, so a rectangle whose right is less than its left has a negative width.
 */
package com.garralia.sdk.ad.container;

/**
 * A rectangle in pixels: left and top inside, right and bottom outside.
 */
public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public static Bounds create(int left, int top, int right, int bottom) {
        Bounds bounds = new Bounds();
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
        return bounds;
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /**
     * For Bounds(0, 0, 10, 10), the point (9, 9) is inside and (10, 5) is not; a rectangle of zero
     * width or height contains no point.
     */
    public boolean contains(int x, int y) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    @Override
    public String toString() {
        return "Bounds(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
