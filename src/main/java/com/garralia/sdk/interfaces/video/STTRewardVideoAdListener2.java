package com.garralia.sdk.interfaces.video;

import com.garralia.sdk.interfaces.STTAdController;

/**
 * Also hears that the reward video loaded, with the controller that shows it.
 */
public interface STTRewardVideoAdListener2 extends STTRewardVideoAdListener {
    void onAdLoaded(STTAdController adController);
}
