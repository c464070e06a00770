package com.garralia.sdk.interfaces.splash;

import com.garralia.sdk.interfaces.STTBaseListener;

/**
 * Hears a splash ad's show, click, exposure and dismissal (and, through the base, its error).
 */
public interface STTSplashAdListener extends STTBaseListener {
    void onAdShow();

    void onAdClicked();

    void onAdExposure();

    void onAdDismissed();
}
