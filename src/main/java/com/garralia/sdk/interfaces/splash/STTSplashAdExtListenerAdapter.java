/*
 * Ignores every splash callback, basic and extended, so a subclass overrides only the events it
 * needs.
 */
package com.garralia.sdk.interfaces.splash;

import com.garralia.sdk.interfaces.STTAdController;

public class STTSplashAdExtListenerAdapter extends STTSplashAdListenerAdapter implements STTSplashAdExtListener {
    @Override
    public void onAdLoaded(STTAdController adController) {

    }

    @Override
    public void onAdSkip() {

    }

    @Override
    public void onAdTick(long tick) {

    }
}
