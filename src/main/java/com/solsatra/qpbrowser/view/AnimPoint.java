package com.solsatra.qpbrowser.view;

/**
 * A point of the "fly to the tab button" animation. extra carries the animated fraction (0 at the
 * start point, 1 at the end point) for whoever wants to scale with it.
 */
public class AnimPoint {
    public int x;
    public int y;
    public float extra;

    public AnimPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
