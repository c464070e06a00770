package com.garralia.sdk.interfaces;

/**
 * A listener that hears of failures.
 */
public interface STTBaseListener extends STTAdListener {
    void onAdError(STTAdError error);
}
