/*
 * Empty implementations of every basic splash callback, so a listener subclass overrides only what
 * it uses; STTSplashAdExtListenerAdapter builds on it.
 */
package com.garralia.sdk.interfaces.splash;

import com.garralia.sdk.interfaces.STTAdError;

public class STTSplashAdListenerAdapter implements STTSplashAdListener {
    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdExposure() {

    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdError(STTAdError error) {

    }
}
