/*
 * Wraps another STTNativeAdData and forwards nearly every call straight to it, so a subclass only
 * decides what happens when a view or media view is bound. The bind methods first pass the
 * container, the caller's listener and the wrapped data to an abstract hook. They then bind the
 * wrapped data with whatever listener the hook returned, which lets a subclass observe or replace
 * callbacks. Getters, video control, loading and recycling all act on the wrapped object, so its
 * state is the state this wrapper reports.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.view.ad.EmptyNativeAdData;

import java.util.List;

/**
 * @Description: An Interceptor implement for {@link STTNativeAdData}. Easy to bind as interceptor for
 *               another {@link STTNativeAdData} object.
 */

public abstract class STTNativeAdDataInterceptor extends EmptyNativeAdData {
    /**
     * All delegated calls go to this object. The constructor does not check it, so a null makes
     * each such call throw NullPointerException.
     */
    private STTNativeAdData nativeAdData;

    public STTNativeAdDataInterceptor(STTNativeAdData STTNativeAdData) {
        this.nativeAdData = STTNativeAdData;
    }

    @Override
    public void bindActivity(Activity activity) {
        nativeAdData.bindActivity(activity);
    }

    @Override
    public void resume() {
        nativeAdData.resume();
    }

    @Override
    public boolean isAppAd() {
        return nativeAdData.isAppAd();
    }

    @Override
    public View bindAdData(BindParameter parameters, final STTAdDataListener sttAdDataListener) {
        // The hook receives the View from the bind parameters as the container. The listener it
        // returns, not the caller's, is the one the wrapped ad gets.
        STTAdDataListener listener = onHandleBindViewBefore(parameters.getView(), sttAdDataListener, nativeAdData);
        return nativeAdData.bindAdData(parameters, listener);
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams layoutParams,
                         FrameLayout.LayoutParams minMargin, List<View> clicklist,
                         STTNativeAdListener listener) {

        // The hook's result is cast to STTNativeAdListener. A subclass must return that type or
        // null here, or the cast throws ClassCastException.
        STTNativeAdListener l = (STTNativeAdListener) onHandleBindViewBefore(container, listener, nativeAdData);
        return nativeAdData.bindView(container, layoutParams, minMargin, clicklist, l);
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams layoutParams,
                         FrameLayout.LayoutParams minMargin, List<View> clicklist,
                         View adLogoView, STTNativeAdListener listener) {

        // The same cast rule as the other bindView applies. The logo view and the layout arguments
        // pass through unchanged.
        STTNativeAdListener l = (STTNativeAdListener) onHandleBindViewBefore(container, listener, nativeAdData);
        return nativeAdData.bindView(container, layoutParams, minMargin, clicklist, adLogoView, l);
    }

    @Override
    public void pauseVideo() {
        nativeAdData.pauseVideo();
    }

    @Override
    public void resumeVideo() {
        nativeAdData.resumeVideo();
    }

    @Override
    public void stopVideo() {
        nativeAdData.stopVideo();
    }

    @Override
    public void setVideoMute(boolean mute) {
        nativeAdData.setVideoMute(mute);
    }

    @Override
    public void bindMediaView(STTMediaAdView mediaAdView, final STTNativeAdMediaListener adMediaListener) {
        // Media listeners go through a separate hook, so subclasses can handle video callbacks
        // apart from bind callbacks.
        STTNativeAdMediaListener l = onHandleBindMediaViewBefore(mediaAdView, adMediaListener, nativeAdData);
        nativeAdData.bindMediaView(mediaAdView, l);
    }

    @Override
    public void bindMediaView(STTMediaAdView mediaAdView, STTVideoConfig videoCfg, final STTNativeAdMediaListener adMediaListener) {
        final STTNativeAdMediaListener l = onHandleBindMediaViewBefore(mediaAdView, adMediaListener, nativeAdData);
        // The video config passes through unchanged. Only the listener can be swapped by the hook.
        nativeAdData.bindMediaView(mediaAdView, videoCfg, l);
    }

    @Override
    public boolean isBindMediaView() {
        return nativeAdData.isBindMediaView();
    }

    @Override
    public boolean isVideoAd() {
        return nativeAdData.isVideoAd();
    }

    @Override
    public void startVideo() {
        nativeAdData.startVideo();
    }

    @Override
    public int getVideoDuration() {
        return nativeAdData.getVideoDuration();
    }

    @Override
    public int getVideoCurrentPosition() {
        return nativeAdData.getVideoCurrentPosition();
    }

    @Override
    public boolean isVideoAdExposured() {
        return nativeAdData.isVideoAdExposured();
    }

    @Override
    public void onVideoAdExposured(View view) {
        nativeAdData.onVideoAdExposured(view);
    }

    @Override
    public boolean isLoaded() {
        return nativeAdData.isLoaded();
    }

    @Override
    public boolean load(STTAdLoadListener listener) {
        // Loading is delegated, so isLoaded and the load callbacks reflect the wrapped ad's
        // material.
        return nativeAdData.load(listener);
    }

    @Override
    public int getDataSource() {
        return nativeAdData.getDataSource();
    }

    @Override
    public STTAdExtras getAdExtras() {
        return nativeAdData.getAdExtras();
    }

    @Override
    public boolean isRecycled() {
        return nativeAdData.isRecycled();
    }

    @Override
    public boolean recycle() {
        // Recycling acts on the wrapped ad. isRecycled then reports that same object's state.
        return nativeAdData.recycle();
    }

    @Override
    public List<String> getImageList() {
        return nativeAdData.getImageList();
    }

    @Override
    public String getImageUrl() {
        return nativeAdData.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return nativeAdData.getIconUrl();
    }

    @Override
    public String getDesc() {
        return nativeAdData.getDesc();
    }

    @Override
    public String getTitle() {
        return nativeAdData.getTitle();
    }

    @Override
    public int getAppStatus() {
        return nativeAdData.getAppStatus();
    }

    /**
     * Runs before every view bind. It must return the listener to hand to the wrapped ad: the
     * given one, a wrapper around it, or another.
     */
    protected abstract STTAdDataListener onHandleBindViewBefore(View container, STTAdDataListener listener, STTNativeAdData STTNativeAdData);

    /**
     * Runs before each media-view bind and follows the same return contract as the view hook, but
     * for media listeners.
     */
    protected abstract STTNativeAdMediaListener onHandleBindMediaViewBefore(STTMediaAdView mediaAdView, STTNativeAdMediaListener listener, STTNativeAdData STTNativeAdData);
}
