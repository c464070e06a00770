/*
 * Forwards every STTNativeAdData call unchanged to the instance given at construction and returns
 * its results as they are, null included. Subclasses such as ClickableNativeAdData extend it and
 * override only the calls they change. Nothing checks the wrapped instance for null, so a null one
 * makes the first forwarded call throw NullPointerException.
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

public class NativeAdDataWrapper implements STTNativeAdData {
    /**
     * Set only in the constructor, and this class has no setter, so every call reaches the same
     * instance.
     */
    private STTNativeAdData delegate;

    public NativeAdDataWrapper(STTNativeAdData sTTNativeAdData) {
        this.delegate = sTTNativeAdData;
    }

    @Override
    public void bindActivity(Activity activity) {
        this.delegate.bindActivity(activity);
    }

    @Override
    public View bindAdData(BindParameter bindParams, STTAdDataListener adDataListener) {
        return this.delegate.bindAdData(bindParams, adDataListener);
    }

    @Override
    public void bindMediaView(STTMediaAdView mediaAdView, STTVideoConfig videoConfig, STTNativeAdMediaListener adMediaListener) {
        this.delegate.bindMediaView(mediaAdView, videoConfig, adMediaListener);
    }

    /**
     * Each bindView overload forwards to its own counterpart on the wrapped instance, not to a
     * shared overload. A subclass that changes binding must therefore override every overload it
     * wants to affect, as ClickableNativeAdData does for the five- and six-argument forms.
     */
    @Override
    public View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> list, STTNativeAdListener sTTNativeAdListener) {
        return this.delegate.bindView(view, layoutParams, layoutParams2, list, sTTNativeAdListener);
    }

    @Override
    public STTAdExtras getAdExtras() {
        return this.delegate.getAdExtras();
    }

    @Override
    public int getAdPatternType() {
        return this.delegate.getAdPatternType();
    }

    @Override
    public int getAppStatus() {
        return this.delegate.getAppStatus();
    }

    @Override
    public int getDataSource() {
        return this.delegate.getDataSource();
    }

    @Override
    public String getDesc() {
        return this.delegate.getDesc();
    }

    @Override
    public String getIconUrl() {
        return this.delegate.getIconUrl();
    }

    @Override
    public List<String> getImageList() {
        return this.delegate.getImageList();
    }

    @Override
    public String getImageUrl() {
        return this.delegate.getImageUrl();
    }

    @Override
    public int getMediaHeight() {
        return this.delegate.getMediaHeight();
    }

    @Override
    public int getMediaWidth() {
        return this.delegate.getMediaWidth();
    }

    @Override
    public String getTitle() {
        return this.delegate.getTitle();
    }

    @Override
    public int getVideoCurrentPosition() {
        return this.delegate.getVideoCurrentPosition();
    }

    @Override
    public int getVideoDuration() {
        return this.delegate.getVideoDuration();
    }

    @Override
    public boolean isAppAd() {
        return this.delegate.isAppAd();
    }

    @Override
    public boolean isBindMediaView() {
        return this.delegate.isBindMediaView();
    }

    @Override
    public boolean isLoaded() {
        return this.delegate.isLoaded();
    }

    /**
     * Reflects the wrapped instance's state, so recycling it through this wrapper or directly
     * shows up here either way. ClickableNativeAdData's binding guard depends on this.
     */
    @Override
    public boolean isRecycled() {
        return this.delegate.isRecycled();
    }

    @Override
    public boolean isVideoAd() {
        return this.delegate.isVideoAd();
    }

    @Override
    public boolean isVideoAdExposured() {
        return this.delegate.isVideoAdExposured();
    }

    /**
     * The listener is passed through unchanged, so callbacks come straight from the wrapped
     * instance, on whatever thread and schedule it uses.
     */
    @Override
    public boolean load(STTAdLoadListener adLoadListener) {
        return this.delegate.load(adLoadListener);
    }

    @Override
    public void onVideoAdExposured(View view) {
        this.delegate.onVideoAdExposured(view);
    }

    @Override
    public void pauseVideo() {
        this.delegate.pauseVideo();
    }

    /**
     * The return value comes from the wrapped instance. For example, wrapping EmptyNativeAdData
     * gives false, and NativeAdController ignores it when recycling its list.
     */
    @Override
    public boolean recycle() {
        return this.delegate.recycle();
    }

    @Override
    public void resume() {
        this.delegate.resume();
    }

    @Override
    public void resumeVideo() {
        this.delegate.resumeVideo();
    }

    @Override
    public void setVideoMute(boolean videoMute) {
        this.delegate.setVideoMute(videoMute);
    }

    @Override
    public boolean showAdView() {
        return this.delegate.showAdView();
    }

    @Override
    public void startVideo() {
        this.delegate.startVideo();
    }

    @Override
    public void stopVideo() {
        this.delegate.stopVideo();
    }

    /**
     * Like bindView, the two bindMediaView overloads each map to their own counterpart, so the
     * form without a video config never gains one here.
     */
    @Override
    public void bindMediaView(STTMediaAdView mediaAdView, STTNativeAdMediaListener adMediaListener) {
        this.delegate.bindMediaView(mediaAdView, adMediaListener);
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> list, View view2, STTNativeAdListener sTTNativeAdListener) {
        return this.delegate.bindView(view, layoutParams, layoutParams2, list, view2, sTTNativeAdListener);
    }

    /**
     * Binding with a BindParameter goes straight through. ClickableNativeAdData leaves this form
     * and the map-taking form alone, so they do not add the root view to the clickable views.
     */
    @Override
    public View bindView(BindParameter bindParameter) {
        return this.delegate.bindView(bindParameter);
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> list, STTNativeAdListener sTTNativeAdListener, Map<String, String> map) {
        return this.delegate.bindView(view, layoutParams, layoutParams2, list, sTTNativeAdListener, map);
    }
}
