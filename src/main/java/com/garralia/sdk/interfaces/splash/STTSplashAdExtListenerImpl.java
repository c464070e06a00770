/*
 * Forwards splash events to a wrapped listener while remembering its code id and its position in
 * the code id list. The one-argument onAdLoaded adds that index and code id and calls the
 * three-argument version. Subclasses can override that version to decide what reaches the wrapped
 * listener, as STTMISplashAd does. Extended events go only to an extended wrapped listener, and
 * plain ones go to any non-null listener.
 */
package com.garralia.sdk.interfaces.splash;

import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;

public class STTSplashAdExtListenerImpl implements STTSplashAdExtListener {
    /**
     * Wrapped listener. It may be a plain STTSplashAdListener, in which case load, skip and tick
     * events are dropped.
     */
    STTSplashAdListener sttSplashAdExtListener;
    private String codeId;
    private int index;


    public STTSplashAdExtListenerImpl(int index, String codeId, STTSplashAdListener sttSplashAdExtListener) {
        this.codeId = codeId;
        this.index = index;
        this.sttSplashAdExtListener = sttSplashAdExtListener;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onAdLoaded(STTAdController adController) {
        onAdLoaded(adController, index, codeId);
    }

    /**
     * The default forwards only the controller; index and codeid are for subclasses that override
     * this method.
     */
    public void onAdLoaded(STTAdController adController, int index, String codeid) {
        if (null != sttSplashAdExtListener && sttSplashAdExtListener instanceof STTSplashAdExtListener) {
            ((STTSplashAdExtListener) sttSplashAdExtListener).onAdLoaded(adController);
        }
    }

    @Override
    public void onAdSkip() {
        if (null != sttSplashAdExtListener && sttSplashAdExtListener instanceof STTSplashAdExtListener) {
            ((STTSplashAdExtListener) sttSplashAdExtListener).onAdSkip();
        }
    }

    @Override
    public void onAdTick(long tick) {

        if (null != sttSplashAdExtListener && sttSplashAdExtListener instanceof STTSplashAdExtListener) {
            ((STTSplashAdExtListener) sttSplashAdExtListener).onAdTick(tick);
        }
    }

    /**
     * Replaces the wrapped listener for all later events.
     */
    public void setSttSplashAdExtListener(STTSplashAdExtListener sttSplashAdExtListener) {
        this.sttSplashAdExtListener = sttSplashAdExtListener;
    }

    @Override
    public void onAdClicked() {
        if (null != sttSplashAdExtListener) {
            this.sttSplashAdExtListener.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        if (null != sttSplashAdExtListener) {
            this.sttSplashAdExtListener.onAdDismissed();
        }
    }

    @Override
    public void onAdError(STTAdError error) {
        if (null != sttSplashAdExtListener) {
            this.sttSplashAdExtListener.onAdError(error);
        }
    }

    @Override
    public void onAdExposure() {
        if (null != sttSplashAdExtListener) {
            this.sttSplashAdExtListener.onAdExposure();
        }
    }

    @Override
    public void onAdShow() {
        if (null != sttSplashAdExtListener) {
            this.sttSplashAdExtListener.onAdShow();
        }
    }
}
