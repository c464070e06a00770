/*
 * A do-nothing STTNativeAdData. Every bindView and bindAdData returns null without touching views,
 * and text, image and image-list getters return null. Media size and video position and duration
 * return -1, the pattern, app-status and data-source getters return 0, and video and lifecycle
 * controls do nothing. It always reports loaded and never recycled, and load completes
 * synchronously. The class is not final, so a subclass can override only the calls it needs.
 */
package com.garralia.sdk.view.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.feedlist.BindParameter;
import com.garralia.sdk.interfaces.feedlist.STTAdDataListener;
import com.garralia.sdk.interfaces.feedlist.STTAdLoadListener;
import com.garralia.sdk.interfaces.feedlist.BindParameter;
import com.garralia.sdk.interfaces.feedlist.STTMediaAdView;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdMediaListener;

import java.util.List;
import java.util.Map;

public class EmptyNativeAdData implements STTNativeAdData {
    @Override
    public void bindActivity(Activity activity) {
    }

    @Override
    public View bindAdData(BindParameter bindParameters, STTAdDataListener adDataListener) {
        return null;
    }

    @Override
    public void bindMediaView(STTMediaAdView mediaAdView, STTVideoConfig videoConfig, STTNativeAdMediaListener adMediaListener) {

    }

    @Override
    public void bindMediaView(STTMediaAdView mediaAdView, STTNativeAdMediaListener adMediaListener) {

    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> clickableViews, View view2, STTNativeAdListener adListener) {
        return null;
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> clickableViews, STTNativeAdListener adListener) {
        return null;
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> clickableViews, STTNativeAdListener adListener, Map<String, String> map) {
        return null;
    }

    @Override
    public View bindView(BindParameter bindParameter) {
        return null;
    }

    /**
     * Returns the shared STTAdExtras.EMPTY rather than null, so callers can query extras without a
     * null check.
     */
    @Override
    public STTAdExtras getAdExtras() {
        return STTAdExtras.EMPTY;
    }

    @Override
    public int getAdPatternType() {
        return 0;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public int getDataSource() {
        return 0;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public List<String> getImageList() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public int getMediaHeight() {
        return -1;
    }

    @Override 
    public int getMediaWidth() {
        return -1;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override 
    public int getVideoCurrentPosition() {
        return -1;
    }

    @Override 
    public int getVideoDuration() {
        return -1;
    }

    @Override
    public boolean isAppAd() {
        // AdEventReporter therefore reports these ads with caty 2.
        return false;
    }

    @Override
    public boolean isBindMediaView() {
        return false;
    }

    /**
     * Together with isRecycled returning false, checks that skip recycled ads still let this
     * object through. For example, AdEventReporter.buildExposure builds a full event for it rather
     * than returning Result.EMPTY.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override 
    public boolean isRecycled() {
        return false;
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override 
    public boolean isVideoAdExposured() {
        return false;
    }

    /**
     * The listener's onLoadCompleted runs on the caller's thread before load returns true. A null
     * listener throws NullPointerException.
     */
    @Override
    public boolean load(STTAdLoadListener adLoadListener) {
        adLoadListener.onLoadCompleted();
        return true;
    }

    @Override
    public void onVideoAdExposured(View view) {
    }

    @Override 
    public void pauseVideo() {
    }

    /**
     * Returns false and changes no state, so isRecycled stays false and repeated calls have no
     * effect.
     */
    @Override 
    public boolean recycle() {
        return false;
    }

    @Override 
    public void resume() {
    }

    @Override 
    public void resumeVideo() {
    }

    @Override
    public void setVideoMute(boolean b) {
    }

    @Override 
    public boolean showAdView() {
        return false;
    }

    @Override 
    public void startVideo() {
    }

    @Override
    public void stopVideo() {
    }
}
