/*
 * Adds a DebugRegionView over an ad view. It is sized to the view's own width and height and given
 * a translucent red background. No earlier "debug" view is removed here, so each call adds one
 * more overlay. Splash overlays are also stored in DebugOverlay.overlay.
 */
package com.garralia.sdk.debug2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.util.ActivityUtils;
import com.garralia.sdk.view.ad2.AbstractAdView;

import java.util.List;

public final class DebugOverlayBinder {

    public static void attachOverlay(AbstractAdView container, Bounds clickRegion, Bounds highlightRect, List<Bounds> rectList, AdResponse adInfo) {
        Logger.debug("GLYFTY2", "apdug vw = " + container.getWidth() + " , vh = " + container.getHeight());
        Context context = container.getContext();
        // clickRegion becomes the primary bounds and must be non-null, because the constructor
        // reads its width, height and top. highlightRect may be null.
        View view = new DebugRegionView(context, container, adInfo, clickRegion, rectList, highlightRect);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(container.getViewWidth(), container.getViewHeight());
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ActivityUtils.withAlpha(Color.RED, 0.3f));

        // Splash overlays are kept so they can be reached through DebugOverlay
        if (AdType.SPLASH == adInfo.request.adType) {
            // This replaces whatever DebugOverlay.show stored last.
            DebugOverlay.overlay = view;
        }

        // The tag lets a later DebugOverlay.show on the same container find and remove this view.
        view.setTag("debug");
        container.addView(view);
    }
}
