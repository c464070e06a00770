/*
 * Callback set for an interstitial ad: click, dismissal, exposure and show, with errors coming
 * through onAdError from the base listener; EMPTY ignores them all.
 */
package com.garralia.sdk.interfaces.interstitial;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

/**
 * Hears an ad's click, dismissal, exposure and show (and, through the base, its error).
 */
public interface STTInterstitialAdListener extends STTBaseListener {
    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();

    /**
     * Each of the five methods, onAdError included, has an empty body.
     */
    STTInterstitialAdListener EMPTY = new STTInterstitialAdListener() {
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
