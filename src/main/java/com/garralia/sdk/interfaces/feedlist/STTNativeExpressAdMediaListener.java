/*
 * Callbacks for video playback of an express ad: caching, start, pause, resume, completion and
 * error.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;

public interface STTNativeExpressAdMediaListener {

    void onVideoCache();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(STTAdError error);

}
