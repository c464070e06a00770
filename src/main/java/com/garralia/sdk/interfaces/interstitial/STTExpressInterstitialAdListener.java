/*
 * Callbacks for an express interstitial ad, from load through click, exposure, show, video caching
 * and completion to dismissal. Errors arrive through onAdError, which comes from STTBaseListener.
 */
package com.garralia.sdk.interfaces.interstitial;

import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

public interface STTExpressInterstitialAdListener extends STTBaseListener {
    /**
     * A shared listener whose every callback does nothing, for use where a listener is required
     * but its events are ignored.
     */
    STTExpressInterstitialAdListener EMPTY = new STTExpressInterstitialAdListener() {
        @Override
        public final void onAdClicked() {
        }

        @Override
        public final void onAdDismissed() {
        }

        @Override
        public final void onAdExposure() {
        }

        @Override
        public final void onAdShow() {
        }

        @Override
        public final void onAdError(STTAdError error) {
        }

        @Override
        public final void onAdVideoCached() {
        }

        @Override
        public final void onAdVideoComplete() {
        }

        @Override
        public final void onAdLoaded(STTAdController sttAdController) {
        }
    };

    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    /**
     * The controller passed here is the object that later shows the ad.
     */
    void onAdLoaded(STTAdController sttAdController);

    void onAdShow();

    void onAdVideoCached();

    void onAdVideoComplete();
}
