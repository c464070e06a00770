/*
 * Self-rendered feed-list dispatcher. It subscribes to the default events plus the list events,
 * picks the feed listener in doLoad, and forwards each event with its payload cast to STTAdView,
 * STTAdError or a list of views. start() is the only way to create one, and loading skips the
 * extra main-thread hop.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTAdView;
import com.garralia.sdk.interfaces.feedlist.STTFeedListAdListener;
import com.garralia.sdk.service.AdEvents;

import java.util.List;

/**
 * 自渲染接口的广告真正广告加载，
 * 触发事件
 */
public class FeedListHandler extends AdDispatcher {
    static final String TAG = "d";

    /**
     * Assigned in doLoad; handleEvent needs doLoad to have run first.
     */
    private STTFeedListAdListener listener2;

    private FeedListHandler(AdRequest request) {
        super(request);
    }

    @Override
    protected final boolean handleEvent(String event, AdResponse response, Object data) {
        if ("click".equals(event)) {
            //点击事件
            listener2.onAdClicked((STTAdView) data);
        } else if ("dismiss".equals(event)) {
            //点击关闭回调
            listener2.onAdDismissed((STTAdView) data);

        } else if ("error".equals(event)) {
            //展示出错回调
            listener2.onAdError((STTAdError) data);
        } else if ("exposure".equals(event)) {
            //广告曝光回调
            listener2.onADExposed((STTAdView) data);
        } else if ("loaded".equals(event)) {
            // The loaded payload is taken as the whole list of views through an unchecked cast.
            listener2.onAdLoaded((List<STTAdView>) data);
        }
        return true;
    }

    @Override
    protected final EventParams getAdType() {
        // List events are added to copy() of the default set rather than to the shared set itself.
        return AdEvents.DEFAULT_EVENTS.copy().addAll(AdEvents.LIST_EVENTS);
    }

    public static boolean start(AdRequest request, STTAdListener listener) {
        return new FeedListHandler(request).request(listener);
    }

    @Override
    protected final boolean isAsync() {
        return false;
    }

    @Override
    public final void doLoad(com.garralia.sdk.ads.factory.AdHandler handler, AdResponse response, STTAdListener listener) throws STTException {
        // Falls back to STTFeedListAdListener.EMPTY when the caller passed null or the generic
        // EMPTY listener.
        listener2 = selectListener(listener, STTFeedListAdListener.EMPTY);
        handler.handle(response);//开始加载自渲染接口的广告
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        // The passed listener must be an STTFeedListAdListener for this cast.
        if (null != listener)
            ((STTFeedListAdListener) listener).onAdError(adError);
    }
}
