package com.garralia.sdk.interfaces.video;

import com.garralia.sdk.interfaces.STTAdController;

/**
 * Also hears that the video loaded, with the controller that shows it.
 */
public interface STTFullScreenVideoAdListenerExt extends STTFullScreenVideoAdListener {
    void onAdLoaded(STTAdController adController);
}
