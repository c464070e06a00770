/*
 * Listener for express reward videos. It adds a cached-video callback to the ones inherited from
 * STTRewardVideoAdListener2. EMPTY is one shared instance whose overrides all do nothing, so
 * callers can pass it wherever a listener is required but no events are wanted.
 */
package com.garralia.sdk.interfaces.video;

import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;

public interface STTExpressRewardVideoAdListener extends STTRewardVideoAdListener2 {

    void onAdVideoCached();


    STTExpressRewardVideoAdListener EMPTY = new STTExpressRewardVideoAdListener() {

        @Override
        public final void onAdVideoCached() {

        }

        @Override
        public final void onAdVideoCompleted() {

        }

        @Override
        public final void onReward() {

        }

        @Override
        public final void onAdShow() {

        }

        @Override
        public final void onAdError(STTAdError error) {

        }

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
        public final void onAdLoaded(STTAdController adController) {

        }

    };
}
