/*
 * Loads an interstitial ad for a code id and shows it in the given activity in one call, routing
 * events to the caller's listener through AdCallbackProxy. recycle and isRecycled act on the last
 * request built.
 */
package com.garralia.sdk.interfaces.interstitial;

import android.app.Activity;

import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.interfaces.STTVideoConfig;

public class STTInterstitialAd extends AbstractRecyclable {
    /**
     * Public and read on each loadAndShow call, so changing it affects only later calls.
     */
    public String codeId;
    private STTInterstitialAdListener interstitialAdListener;

    private AdRequest adreq;

    public STTInterstitialAd(String codeId, STTInterstitialAdListener interstitialAdListener) {
        this.codeId = codeId;
        this.interstitialAdListener = interstitialAdListener;
    }

    /**
     * Unlike the express ads, no download-confirm listener is set, and sttVideoConfig is passed on
     * as given, including null.
     */
    public void loadAndShow(Activity activity, boolean supportVideo, STTVideoConfig sttVideoConfig) {
        AdRequest.Builder builder = new AdRequest.Builder(activity);
        builder.setCodeId(this.codeId);
        builder.supportVideo = supportVideo;
        builder.videoConfig = sttVideoConfig;

        AdRequest adRequest = builder.build();
        this.adreq = adRequest;

        // The activity check runs only after initialization passes, because && short-circuits. If
        // either check fails, nothing is sent, but the request is still kept for recycle.
        if (AdRequest.checkSdkInitialized(this.interstitialAdListener) && adRequest.hasActivity(this.interstitialAdListener)) {
            adRequest.adType = AdType.INTERSTITIAL;
            adRequest.startTime = System.currentTimeMillis();
            adRequest.adListener = this.interstitialAdListener;
            ServiceRegistry.getService(AdLoader.class).load(adRequest, AdCallbackProxy.wrap(this.interstitialAdListener));
        }
    }

    @Override
    public boolean recycle() {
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

}
