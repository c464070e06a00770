package com.solsatra.qpbrowser.view;

import android.animation.TypeEvaluator;

/**
 * Moves an AnimPoint along the quadratic Bézier curve from the start value to the end value, bent
 * towards the control point: B(t) = (1-t)²·P0 + 2t(1-t)·C + t²·P1.
 */
public class PointEvaluator implements TypeEvaluator<AnimPoint> {
    private final AnimPoint control;

    public PointEvaluator(AnimPoint control) {
        this.control = control;
    }

    @Override
    public AnimPoint evaluate(float t, AnimPoint start, AnimPoint end) {
        float u = 1 - t;
        int x = (int) (u * u * start.x + 2 * t * u * control.x + t * t * end.x);
        int y = (int) (u * u * start.y + 2 * t * u * control.y + t * t * end.y);
        AnimPoint point = new AnimPoint(x, y);
        point.extra = t;
        return point;
    }
}
