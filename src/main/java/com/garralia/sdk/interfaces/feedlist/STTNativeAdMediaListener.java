/*
 * Callbacks for each stage of a native ad's video, from init and loading through start, pause,
 * resume, completion and stop, plus clicks and errors.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;

/**
 * Hears the video of a native ad.
 */
public interface STTNativeAdMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(STTAdError error);

    void onVideoStop();

    void onVideoClicked();
}
