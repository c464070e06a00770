/*
 * Puts a single DebugMarkerView over a container and keeps it in the static overlay field. Any
 * view already tagged "debug" is removed first, so repeated calls replace the overlay instead of
 * stacking it.
 */
package com.garralia.sdk.debug2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;

public final class DebugOverlay {

    public static View overlay;

    public static void show(ViewGroup container, Bounds bounds, AdResponse adInfo) {
        // findViewWithTag returns one match, so only the first tagged view is removed.
        View view = container.findViewWithTag("debug");
        if (view != null) {
            container.removeView(view);
        }
        // Bounds is rebuilt from the four edges of the caller's bounds.
        Bounds cra = Bounds.create(bounds.left, bounds.top, bounds.right, bounds.bottom);
        Logger.debug("GLYFTY", "apdug cra = " + cra.toString() + " , vw = " + container.getWidth() + " , vh = " + container.getHeight());
        Context context = container.getContext();
        // An offsetY of 0 means hit points are drawn at their recorded y.
        overlay = new DebugMarkerView(context, container, adInfo, cra, container.getWidth(), container.getHeight(), 0);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(container.getWidth(), container.getHeight());
        overlay.setLayoutParams(layoutParams);

        // A transparent background leaves only the drawn marks visible.
        overlay.setBackgroundColor(0);

        View view2 = overlay;
        view2.setTag("debug");
        container.addView(view2);
    }
}
