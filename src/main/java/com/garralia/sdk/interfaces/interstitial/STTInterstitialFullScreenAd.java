/*
 * Loads a full-screen express interstitial and shows it later on demand, acting as its own
 * listener between the AdLoader service and the caller. load builds an AdRequest from the
 * constructor settings and the inherited download-confirm listener, then dispatches it. Each
 * callback forwards to the caller's listener when that listener is non-null. onAdLoaded keeps the
 * controller that show needs, so show has an effect only after a successful load. recycle and
 * isRecycled act on the latest request.
 */
package com.garralia.sdk.interfaces.interstitial;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

public class STTInterstitialFullScreenAd extends STTBasicAd implements STTExpressInterstitialAdListener {
    static final String TAG = "InterstitialFullScreen";
    private String codeId;
    /**
     * Kept only to create the request builder in load.
     */
    private Context context;
    private boolean supportVideo;
    private STTVideoConfig sttVideoConfig;
    private STTAdController sttAdController;
    /**
     * May be null; every callback checks it before forwarding.
     */
    private STTExpressInterstitialAdListener interstitialAdListener;

    private AdRequest adreq;

    public STTInterstitialFullScreenAd(Context context, String codeId, STTExpressInterstitialAdListener sttExpressInterstitialAd, boolean supportVideo, STTVideoConfig sttVideoConfig) {
        this.interstitialAdListener = sttExpressInterstitialAd;
        this.context = context;
        this.codeId = codeId;
        this.interstitialAdListener = sttExpressInterstitialAd;
        this.supportVideo = supportVideo;
        // sttVideoConfig is passed on as given, including null, with no default substituted.
        this.sttVideoConfig = sttVideoConfig;
    }

    public void load() {
        Logger.debugFormatted("InterstitialFullScreen", "load");
        AdRequest.Builder builder = new AdRequest.Builder(this.context);
        builder.setCodeId(this.codeId);
        builder.supportVideo = this.supportVideo;
        builder.videoConfig = this.sttVideoConfig;
        // The index is set on the builder and again on the built request below, so both carry 1.
        builder.index = 1;
        builder.downloadConfirmListener = this.sttDownloadConfirmListener;

        AdRequest adRequest = builder.build();
        // Stored before the initialization check, so recycle can reach the request even when
        // nothing was sent.
        this.adreq = adRequest;

        // The ad itself is the listener, so the controller is stored before the caller hears of
        // the load. Loading goes through showExpressInterstitial, not load.
        if (AdRequest.checkSdkInitialized(this)) {
            adRequest.index = 1;
            adRequest.adType = AdType.INTERSTITIAL;
            adRequest.fullscreen = true;
            adRequest.startTime = System.currentTimeMillis();
            adRequest.adListener = this;
            ServiceRegistry.getService(AdLoader.class).showExpressInterstitial(adRequest, AdCallbackProxy.wrap(this));
        }
    }

    /**
     * Does nothing until onAdLoaded has stored a controller. The recycled state is only logged
     * here, not checked.
     */
    public void show(Activity activity) {
        Logger.debugFormatted("InterstitialFullScreen", "show arg(%s,%s)", this.sttAdController != null, this.isRecycled());
        // A second load does not clear the stored controller, so until its onAdLoaded arrives,
        // show still uses the previous one.
        if (this.sttAdController != null) {
            this.sttAdController.show(activity);
        }
    }

    @Override
    public boolean recycle() {
        Logger.debugFormatted("InterstitialFullScreen", "recycle");
        if (this.adreq != null) {
            return this.adreq.recycle();
        }
        return false;
    }

    @Override
    public boolean isRecycled() {
        if (this.adreq != null) {
            return this.adreq.isRecycled();
        }
        return false;
    }

    @Override
    public void onAdClicked() {
        Logger.debugFormatted("InterstitialFullScreen", "onAdClicked(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        Logger.debugFormatted("InterstitialFullScreen", "onAdDismissed(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdDismissed();
        }
    }

    @Override
    public void onAdExposure() {
        Logger.debugFormatted("InterstitialFullScreen", "onAdExposure(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdExposure();
        }
    }

    @Override
    public void onAdShow() {
        Logger.debugFormatted("InterstitialFullScreen", "onAdShow(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdShow();
        }
    }

    @Override
    public void onAdError(STTAdError sttAdError) {
        Logger.debugFormatted("InterstitialFullScreen", "onAdError(%s,%s,%s)", this.interstitialAdListener != null, Integer.valueOf(sttAdError.getCode()), sttAdError.getMessage());
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdError(sttAdError);
        }
    }

    @Override
    public void onAdVideoCached() {
        Logger.debugFormatted("InterstitialFullScreen", "onAdVideoCached(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdVideoCached();
        }
    }

    @Override
    public void onAdVideoComplete() {
        Logger.debugFormatted("InterstitialFullScreen", "onAdVideoComplete(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdVideoComplete();
        }
    }

    /**
     * For example, a caller listener that calls show(activity) inside its onAdLoaded reaches a
     * non-null controller, and show passes the activity to it.
     */
    @Override
    public void onAdLoaded(STTAdController sttAdController) {
        Logger.debugFormatted("InterstitialFullScreen", "onAdLoaded(%s)", this.interstitialAdListener != null);
        this.sttAdController = sttAdController;
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdLoaded(sttAdController);
        }
    }
}
