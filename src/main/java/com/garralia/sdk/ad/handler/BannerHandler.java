/*
 * Banner variant of the dispatcher. start() builds a handler and calls request(), doLoad picks the
 * banner listener and hands the response to the loader, and handleEvent maps the default event
 * names onto banner callbacks. Loading skips the extra main-thread hop because isAsync is false.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.banner.STTBannerAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.service.AdEvents;

/**
 * 横幅广告的加载管理
 */
public final class BannerHandler extends AdDispatcher {

    /**
     * Assigned in doLoad, so handleEvent relies on doLoad having run first.
     */
    private STTBannerAdListener bannerListener;

    /**
     * Private, so instances come only from start().
     */
    private BannerHandler(AdRequest request) {
        super(request);
    }

    @Override
    protected final boolean handleEvent(String event, AdResponse response, Object data) {
        if ("click".equals(event)) {
            //点击事件
            bannerListener.onAdClicked();
        } else if ("dismiss".equals(event)) {
            //点击关闭回调
            bannerListener.onAdDismissed();
        } else if ("error".equals(event)) {
            //展示出错回调
            bannerListener.onAdError((STTAdError) data);
        } else if ("exposure".equals(event)) {
            //广告曝光回调（曝光成功的回调）
            bannerListener.onAdExposure();
        } else if ("show".equals(event)) {
            //广告展示回调
            bannerListener.onAdShow();
        }
        // Every event, known or not, counts as handled.
        return true;
    }

    @Override
    protected final EventParams getAdType() {
        return AdEvents.DEFAULT_EVENTS;
    }

    public static boolean start(AdRequest request, STTAdListener listener) {
        return new BannerHandler(request).request(listener);
    }

    @Override
    protected final boolean isAsync() {
        return false;
    }

    @Override
    public final void doLoad(com.garralia.sdk.ads.factory.AdHandler handler, AdResponse response, STTAdListener listener) throws STTException {
        Logger.debugFormatted("BANRADDISCHER", "BAN-SP-1");
        // Falls back to STTBannerAdListener.EMPTY when the caller passed null or the generic EMPTY
        // listener.
        bannerListener = selectListener(listener, STTBannerAdListener.EMPTY);
        handler.handle(response);
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        Logger.debugFormatted("BANRADDISCHER", "BAN-SP-2");
        // Uses the listener passed in rather than bannerListener, so errors raised before doLoad
        // still reach the caller; that listener must be an STTBannerAdListener.
        if (null != listener)
            ((STTBannerAdListener) listener).onAdError(adError);
    }
}
