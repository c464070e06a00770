/*
 * Callback set for a banner ad: click, dismissal, exposure and show, with errors arriving through
 * onAdError from the base listener; EMPTY gives a listener that ignores all five.
 */
package com.garralia.sdk.interfaces.banner;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

/**
 * Hears an ad's click, dismissal, exposure and show (and, through the base, its error).
 */
public interface STTBannerAdListener extends STTBaseListener {
    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();

    /**
     * Every method, onAdError included, has an empty body, so calling any of them has no effect.
     */
    STTBannerAdListener EMPTY = new STTBannerAdListener() {
        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdExposure() {
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdError(STTAdError error) {
        }
    };
}
