/*
 * Passes each GDT native video event on to the app's STTNativeAdMediaListener, one to one, turning
 * GDT's AdError into STTAdError. With a null listener, every event is dropped.
 */
package com.garralia.sdk.gdt.feed;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdMediaListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * Passes a GDT native video's events on to the app's media listener.
 */
final class MediaListenerAdapter implements NativeADMediaListener {
    /**
     * May be null, so each callback checks it before use.
     */
    private final STTNativeAdMediaListener listener;

    MediaListenerAdapter(STTNativeAdMediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoInit() {
        if (listener != null) listener.onVideoInit();
    }

    @Override
    public void onVideoLoading() {
        if (listener != null) listener.onVideoLoading();
    }

    @Override
    public void onVideoReady() {
        if (listener != null) listener.onVideoReady();
    }

    @Override
    public void onVideoLoaded(int duration) {
        // The duration is passed on unchanged, in the units GDT uses.
        if (listener != null) listener.onVideoLoaded(duration);
    }

    @Override
    public void onVideoStart() {
        if (listener != null) listener.onVideoStart();
    }

    @Override
    public void onVideoPause() {
        if (listener != null) listener.onVideoPause();
    }

    @Override
    public void onVideoResume() {
        if (listener != null) listener.onVideoResume();
    }

    @Override
    public void onVideoCompleted() {
        if (listener != null) listener.onVideoCompleted();
    }

    @Override
    public void onVideoError(AdError error) {
        // Only the error code and message are copied into the SDK's own error type, so the app
        // never sees GDT's AdError.
        if (listener != null) listener.onVideoError(new STTAdError(error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onVideoStop() {
        if (listener != null) listener.onVideoStop();
    }

    @Override
    public void onVideoClicked() {
        if (listener != null) listener.onVideoClicked();
    }
}
