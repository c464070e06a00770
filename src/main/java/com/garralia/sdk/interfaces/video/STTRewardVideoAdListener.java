/*
 * Callback set for a reward video ad: the same five events as the full-screen video listener plus
 * onReward. It extends only the base listener, so a reward listener cannot be passed where a
 * full-screen one is expected.
 */
package com.garralia.sdk.interfaces.video;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

/**
 * Hears a reward video ad: the full-screen video events plus the reward.
 */
public interface STTRewardVideoAdListener extends STTBaseListener {
    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();

    void onAdVideoCompleted();

    void onReward();

    /**
     * Ignores all seven callbacks, onReward and onAdError included.
     */
    STTRewardVideoAdListener EMPTY = new STTRewardVideoAdListener() {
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
        public void onReward() {
        }

        @Override
        public void onAdError(STTAdError error) {
        }
    };
}
