package com.garralia.sdk.view.ad2;

/**
 * Decides which bound ads a cache pass takes.
 */
public interface AdFilter {
    /**
     * Takes every ad.
     */
    AdFilter NONE = new AdFilter() {
        @Override
        public boolean accepts(AdSlot2 slot) {
            return true;
        }
    };

    boolean accepts(AdSlot2 slot);
}
