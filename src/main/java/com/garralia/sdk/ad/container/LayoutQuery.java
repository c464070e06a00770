package com.garralia.sdk.ad.container;

import android.graphics.Rect;
import android.view.View;

/**
 * Where a view sits on the screen.
 */
public final class LayoutQuery {
    private final View view;

    private LayoutQuery(View view) {
        this.view = view;
    }

    public static LayoutQuery wrap(View view) {
        return new LayoutQuery(view);
    }

    public Bounds getBounds() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return Bounds.create(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * The part of the view that is visible; empty when none is.
     */
    public Bounds getVisibleBounds() {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return Bounds.create(0, 0, 0, 0);
        }
        return Bounds.create(rect.left, rect.top, rect.right, rect.bottom);
    }
}
