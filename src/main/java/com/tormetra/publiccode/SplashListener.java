/*
 * Callbacks for splash completion, its total duration and whether an ad showed.
 */
package com.tormetra.publiccode;

public interface SplashListener {
    void onSplashFinished();

    void onSplashResult(int totalDurationMs, boolean adShown);
}
