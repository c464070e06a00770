/*
 * Gives STTNativeMediaAdData a do-nothing implementation, with recycling from AbstractRecyclable,
 * so a subclass overrides only the media methods it supports.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.view.View;

import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.interfaces.STTVideoConfig;

public class STTNativeMediaAdDataAdapter extends AbstractRecyclable implements STTNativeMediaAdData {
    /**
     * Both bindMediaView overloads ignore their arguments, and isBindMediaView stays false because
     * nothing is ever bound.
     */
    @Override
    public void bindMediaView(STTMediaAdView sttMediaAdView, STTVideoConfig sttVideoConfig, STTNativeAdMediaListener sttNativeMediaListener) {
    }

    @Override
    public void bindMediaView(STTMediaAdView sttMediaAdView, STTNativeAdMediaListener sttNativeMediaListener) {
    }

    /**
     * Reports a non-video ad that was never exposed, and onVideoAdExposured does not change that.
     */
    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public boolean isVideoAdExposured() {
        return false;
    }

    @Override
    public void onVideoAdExposured(View adView) {

    }

    @Override
    public int getMediaWidth() {
        // Width and height return -1 rather than 0, while position, duration and app status return
        // 0.
        return -1;
    }

    @Override
    public int getMediaHeight() {
        return -1;
    }

    /**
     * The playback controls and mute do nothing.
     */
    @Override
    public void stopVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void setVideoMute(boolean mute) {

    }

    @Override
    public int getVideoCurrentPosition() {
        return 0;
    }

    @Override
    public int getVideoDuration() {
        return 0;
    }

    @Override
    public boolean isBindMediaView() {
        return false;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }
}
