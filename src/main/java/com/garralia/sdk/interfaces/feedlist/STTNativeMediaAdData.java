/*
 * The video side of a native ad: binding a media view with an optional play config and a media
 * listener, then controlling and querying playback. As a recyclable resource it can also be
 * released.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.view.View;

import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.recycle.RecyclableResource;

/**
 * The video side of a native ad: binding its media view and controlling playback.
 */
public interface STTNativeMediaAdData extends RecyclableResource {
    void bindMediaView(STTMediaAdView mediaView, STTVideoConfig videoConfig, STTNativeAdMediaListener listener);

    /**
     * Takes no video config; which settings then apply is left to the implementing class.
     */
    void bindMediaView(STTMediaAdView mediaView, STTNativeAdMediaListener listener);

    boolean isVideoAd();

    boolean isVideoAdExposured();

    void onVideoAdExposured(View adView);

    int getMediaWidth();

    int getMediaHeight();

    void startVideo();

    void stopVideo();

    void pauseVideo();

    void resumeVideo();

    void setVideoMute(boolean mute);

    int getVideoCurrentPosition();

    int getVideoDuration();

    /**
     * Answers whether a bindMediaView call has taken effect on this ad.
     */
    boolean isBindMediaView();

    int getAppStatus();
}
