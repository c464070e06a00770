package com.garralia.sdk.view.ad2;

import com.garralia.sdk.ad.model.AdResponse;

/**
 * Picks the click state of a bound ad. It adds no click handling to the ad networks' own, so
 * every ad gets {@link AdState#NONE}.
 */
public final class AdStrategy {
    private static final AdStrategy INSTANCE = new AdStrategy();

    private AdStrategy() {
    }

    public static AdStrategy getInstance() {
        return INSTANCE;
    }

    public AdState createState(AdResponse response) {
        return AdState.NONE;
    }

    public AdState createFallbackState(AdResponse response) {
        return AdState.NONE;
    }
}
