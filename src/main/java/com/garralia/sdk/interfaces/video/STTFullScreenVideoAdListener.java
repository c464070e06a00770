/*
 * Callback set for a full-screen video ad: click, dismissal, exposure, show and the end of the
 * video, with errors arriving through onAdError from the base listener.
 */
package com.garralia.sdk.interfaces.video;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

/**
 * Hears a full-screen video ad: click, dismissal, exposure, show and the video's end.
 */
public interface STTFullScreenVideoAdListener extends STTBaseListener {
    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();

    void onAdVideoCompleted();

    /**
     * Every callback, including onAdVideoCompleted and onAdError, has an empty body, so any call
     * on it does nothing.
     */
    STTFullScreenVideoAdListener EMPTY = new STTFullScreenVideoAdListener() {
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
        public void onAdVideoCompleted() {
        }

        @Override
        public void onAdError(STTAdError error) {
        }
    };
}
