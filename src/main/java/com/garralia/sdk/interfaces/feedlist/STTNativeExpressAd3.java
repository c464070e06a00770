/*
 * Builds an information-flow ad request from settings fixed at construction and passes it to the
 * AdLoader service, with the caller's load listener wrapped by AdCallbackProxy. The built request
 * is kept so that recycle and isRecycled act on the most recent load.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.content.Context;

import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

public class STTNativeExpressAd3 extends STTBasicAd {
    private String codeId;
    private int requestCount = 1;
    private STTAdSize sttAdSize;
    private STTNativeExpressLoadListener sttFeedListAdListener;
    private boolean supportVideo;
    private STTVideoConfig sttVideoConfig;

    private AdRequest adreq;

    /**
     * Defaults to STTAdSize.AUTO, no video support and the default video config.
     */
    public STTNativeExpressAd3(String codeId, int requestCount, STTNativeExpressLoadListener sttFeedListAdListener) {
        this(codeId, requestCount, STTAdSize.AUTO, sttFeedListAdListener);
    }

    public STTNativeExpressAd3(String codeId, int requestCount, STTAdSize sttAdSize, STTNativeExpressLoadListener sttFeedListAdListener) {
        this(codeId, requestCount, sttAdSize, sttFeedListAdListener, false, null);
    }

    public STTNativeExpressAd3(String codeId, int requestCount, STTAdSize sttAdSize, STTNativeExpressLoadListener sttFeedListAd, boolean supportVideo, STTVideoConfig sttVideoConfig) {
        this.codeId = codeId;
        this.requestCount = requestCount;
        this.sttAdSize = sttAdSize;
        this.sttFeedListAdListener = sttFeedListAd;
        this.supportVideo = supportVideo;
        // A null config is replaced by STTVideoConfig.DEFAULT, so load never copies a null config
        // into the builder.
        this.sttVideoConfig = sttVideoConfig == null ? STTVideoConfig.DEFAULT : sttVideoConfig;
    }

    public void load(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder(context);
        builder.setCodeId(this.codeId);
        builder.requestCount = this.requestCount;
        builder.setAdSize(this.sttAdSize);
        builder.supportVideo = this.supportVideo;
        builder.videoConfig = this.sttVideoConfig;
        // The inherited download-confirm listener is read here, at load time, so it must be set on
        // this object before load to take effect.
        builder.downloadConfirmListener = this.sttDownloadConfirmListener;

        AdRequest adRequest = builder.build();
        // Stored before the initialization check, so recycle reaches the request even when it was
        // never sent.
        this.adreq = adRequest;

        // When the check fails, nothing is dispatched.
        if (AdRequest.checkSdkInitialized(this.sttFeedListAdListener)) {
            adRequest.startTime = System.currentTimeMillis();
            adRequest.adType = AdType.INFORMATION_FLOW;
            adRequest.adListener = this.sttFeedListAdListener;
            ServiceRegistry.getService(AdLoader.class).load(adRequest, AdCallbackProxy.wrap(this.sttFeedListAdListener));
        }
    }

    @Override
    public boolean recycle() {
        // Before any load there is no request, so recycle and isRecycled both report false. Each
        // load replaces the stored request, so only the latest one is released.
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
