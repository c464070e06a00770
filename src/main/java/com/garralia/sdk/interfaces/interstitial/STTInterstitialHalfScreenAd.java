/*
 * Loads a half-screen express interstitial at a chosen size and shows it later on demand, acting
 * as its own listener between the AdLoader service and the caller. load builds an AdRequest with
 * index 0 and the requested size and sends it through AdLoader.load. Each callback forwards to the
 * caller's listener when that listener is non-null. onAdLoaded keeps the controller that show
 * uses, so show does nothing before a successful load. recycle and isRecycled act on the latest
 * request.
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
import com.garralia.sdk.interfaces.feedlist.STTAdSize;

public class STTInterstitialHalfScreenAd extends STTBasicAd implements STTExpressInterstitialAdListener {
    static final String TAG = "STTInterstitialHalfScreenAd";
    private String codeId;
    private Context context;
    private boolean supportVideo;
    private STTVideoConfig videoConfig;
    private STTAdSize sttAdSize;
    private STTAdController sttAdController;
    private STTExpressInterstitialAdListener interstitialAdListener;

    private AdRequest adreq;

    public STTInterstitialHalfScreenAd(Context context, String codeId, STTExpressInterstitialAdListener sttExpressInterstitialAd, boolean supportVideo, STTVideoConfig videoConfig) {
        // Defaults the size to STTAdSize.AUTO.
        this(context, codeId, sttExpressInterstitialAd, supportVideo, videoConfig, STTAdSize.AUTO);
    }

    public STTInterstitialHalfScreenAd(Context context, String codeId, STTExpressInterstitialAdListener sttExpressInterstitialAd, boolean supportVideo, STTVideoConfig videoConfig, STTAdSize sttAdSize) {
        this.interstitialAdListener = sttExpressInterstitialAd;
        this.context = context;
        this.codeId = codeId;
        this.supportVideo = supportVideo;
        // videoConfig is passed on as given, including null.
        this.videoConfig = videoConfig;
        this.sttAdSize = sttAdSize;
    }

    public void load() {
        Logger.debugFormatted(TAG, "load");
        AdRequest.Builder builder = new AdRequest.Builder(this.context);
        builder.setCodeId(this.codeId);
        builder.supportVideo = this.supportVideo;
        builder.videoConfig = this.videoConfig;
        // Read at load time, so the download-confirm listener must be set before load.
        builder.downloadConfirmListener = this.sttDownloadConfirmListener;
        builder.index = 0;
        // setAdSize returns the builder, so the size is set in the same chain that builds the
        // request.
        AdRequest adRequest = builder.setAdSize(this.sttAdSize).build();
        // Kept before the initialization check, so recycle works on it even when nothing is sent.
        this.adreq = adRequest;

        // Sent only when checkSdkInitialized returns true. Loading goes through load, while the
        // full-screen ad uses showExpressInterstitial.
        if (AdRequest.checkSdkInitialized(this)) {
            // The index is 0 on both the builder and the request, where the full-screen ad uses 1.
            adRequest.index = 0;
            adRequest.adType = AdType.INTERSTITIAL;
            adRequest.fullscreen = true;
            adRequest.startTime = System.currentTimeMillis();
            adRequest.adListener = this;
            ServiceRegistry.getService(AdLoader.class).load(adRequest, AdCallbackProxy.wrap(this));
        }
    }

    /**
     * A second load leaves the old controller in place until its own onAdLoaded replaces it. The
     * recycled state is logged but not checked.
     */
    public void show(Activity activity) {
        Logger.debugFormatted(TAG, "show arg(%s,%s)", this.sttAdController != null, this.isRecycled());
        if (this.sttAdController != null) {
            this.sttAdController.show(activity);
        }
    }

    @Override
    public boolean recycle() {
        Logger.debugFormatted(TAG, "recycle");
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
        Logger.debugFormatted(TAG, "onAdClicked(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        Logger.debugFormatted(TAG, "onAdDismissed(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdDismissed();
        }
    }

    @Override
    public void onAdExposure() {
        Logger.debugFormatted(TAG, "onAdExposure(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdExposure();
        }
    }

    @Override
    public void onAdShow() {
        Logger.debugFormatted(TAG, "onAdShow(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdShow();
        }
    }

    @Override
    public void onAdError(STTAdError sttAdError) {
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdError(sttAdError);
        }
    }

    @Override
    public void onAdVideoCached() {
        Logger.debugFormatted(TAG, "onAdVideoCached(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdVideoCached();
        }
    }

    @Override
    public void onAdVideoComplete() {
        Logger.debugFormatted(TAG, "onAdVideoComplete(%s)", this.interstitialAdListener != null);
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdVideoComplete();
        }
    }

    /**
     * The controller is saved before forwarding. For example, a listener that calls show(activity)
     * from onAdLoaded finds the controller set, and show passes the activity to it.
     */
    @Override
    public void onAdLoaded(STTAdController sttAdController) {
        Logger.debugFormatted(TAG, "onAdLoaded(%s)", this.interstitialAdListener != null);
        this.sttAdController = sttAdController;
        if (this.interstitialAdListener != null) {
            this.interstitialAdListener.onAdLoaded(sttAdController);
        }
    }

}
