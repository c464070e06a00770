/*
 * Requests template feed ads for a single code id. load builds an AdRequest from the stored count,
 * size, video flag, video config and inherited download-confirm listener. If the SDK-initialized
 * check and the request's Activity check both pass, it marks the request as information flow with
 * a start time and listener, and passes it to the AdLoader service. The kept request backs
 * isRecycled and recycle.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.app.Activity;

import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

/**
 * @Description: 原生模板广告
 */

public class STTNativeExpressAd extends STTBasicAd {
    private String codeId;
    private int requestCount = 1;
    private STTAdSize sttAdSize;
    private STTFeedListAdListener sttFeedListAdListener;
    private AdRequest adreq;
    private boolean supportVideo;
    private STTVideoConfig sttVideoConfig;

    public STTNativeExpressAd(String codeId, int count,
                              STTAdSize sttAdSize,
                              STTFeedListAdListener sttFeedListAdListener) {
        this(codeId, count, sttAdSize, sttFeedListAdListener, false,
                null);
    }

    public STTNativeExpressAd(String codeId, int count,
                              STTAdSize sttAdSize,
                              STTFeedListAdListener sttFeedListAdListener,
                              boolean supportVideo, STTVideoConfig videoConfig) {
        this.codeId = codeId;
        this.requestCount = count;
        this.sttAdSize = sttAdSize;
        this.sttFeedListAdListener = sttFeedListAdListener;
        this.supportVideo = supportVideo;
        this.sttVideoConfig =
                videoConfig != null ? videoConfig : STTVideoConfig.DEFAULT;
    }
    public void load(Activity activity) {

        AdRequest.Builder b =
                new AdRequest.Builder(activity).setCodeId(codeId);
        b.requestCount = requestCount;
        // setAdSize returns the builder, so its result is reassigned, while the other settings are
        // written straight into builder fields.
        b = b.setAdSize(sttAdSize);
        b.supportVideo = supportVideo;
        b.videoConfig = sttVideoConfig;
        b.downloadConfirmListener = sttDownloadConfirmListener;
        adreq = b.build2();
        STTFeedListAdListener listener = sttFeedListAdListener;
        // 校验监听器与请求状态后，交由加载服务发起请求
        if (AdRequest.checkSdkInitialized(listener) && adreq.hasActivity(listener)) {
            adreq.startTime = System.currentTimeMillis();
            adreq.adType = AdType.INFORMATION_FLOW;
            // The request stores the raw listener, while the loader receives the wrapper from
            // AdCallbackProxy.wrap.
            adreq.adListener = listener;
            ServiceRegistry.getService(AdLoader.class).load(adreq, AdCallbackProxy.wrap(listener));
        }
    }

    @Override
    public boolean isRecycled() {
        // There is no request before load, so this reports false.
        return adreq != null ? adreq.isRecycled() : false;
    }

    @Override
    public boolean recycle() {
        return adreq != null ? adreq.recycle() : false;
    }
}
