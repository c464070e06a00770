package com.garralia.sdk.view.ad2;

import com.garralia.sdk.ad.container.Bounds;

/**
 * What a click check looks at: the bounds of the view that was touched.
 */
public final class EventContext {
    public Bounds viewBounds;
}
