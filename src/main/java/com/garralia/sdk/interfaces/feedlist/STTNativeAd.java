/*
 * Requests self-rendered native feed ads for one code id. load builds an AdRequest from the stored
 * count, video flag, video config and inherited download-confirm listener, then starts a feed-list
 * load that reports to the caller's listener. The built request is kept so that recycle and
 * isRecycled act on it.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.content.Context;

import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

/**
 * 原生自渲染广告
 */

public class STTNativeAd extends STTBasicAd {
    private String codeId;
    private int requestCount = 1;
    private STTFeedListNativeAdListener STTFeedListNativeAdListener;
    private AdRequest adreq;
    private boolean supportVideo = false;
    private STTVideoConfig sttVideoConfig;
    public STTNativeAd(String codeId, int count, STTFeedListNativeAdListener listener) {
        this(codeId, count, listener, false, null);
    }

    public STTNativeAd(String codeId, int count,
            STTFeedListNativeAdListener listener,
            boolean supportVideo, STTVideoConfig videoConfig) {
        this.codeId = codeId;
        this.requestCount = count;
        this.STTFeedListNativeAdListener = listener;
        this.supportVideo = supportVideo;
        // A null config is replaced with STTVideoConfig.DEFAULT, so the builder always receives a
        // config.
        this.sttVideoConfig = videoConfig != null ? videoConfig : STTVideoConfig.DEFAULT;

    }

    @Override
    public boolean isRecycled() {
        // There is no request before the first load, so the ad reports that it is not recycled.
        return adreq != null ? adreq.isRecycled() : false;
    }

    public void load(Context context) {
        AdRequest.Builder b =
                new AdRequest.Builder(context).setCodeId(codeId);
        b.supportVideo = supportVideo;
        b.requestCount = requestCount;
        b.videoConfig = sttVideoConfig;
        b.downloadConfirmListener = sttDownloadConfirmListener;
        // Each load replaces the stored request. recycle and isRecycled only reach the latest one.
        adreq = b.build2();
        adreq.loadFeedList(STTFeedListNativeAdListener);
    }

    @Override
    public boolean recycle() {
        // Returns false if load was never called. Otherwise it returns the request's own recycle
        // result.
        return adreq != null ? adreq.recycle() : false;
    }

}
