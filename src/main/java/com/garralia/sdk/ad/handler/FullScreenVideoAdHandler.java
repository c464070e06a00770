/*
 * Forwards full-screen video ad events to the client's listener. startFullScreenLoad builds a
 * handler for one request and calls the inherited request method. doLoad stores the listener that
 * handleEvent then reads, so doLoad must run before any event arrives. Load and cache events reach
 * only listeners that implement the extended interfaces. The base interface receives every other
 * event.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.video.STTFullScreenVideoAdListener;
import com.garralia.sdk.interfaces.video.STTFullScreenVideoAdListener2;
import com.garralia.sdk.interfaces.video.STTFullScreenVideoAdListenerExt;
import com.garralia.sdk.service.AdEvents;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.event.EventParams;

public final class FullScreenVideoAdHandler extends AdDispatcher {

    /**
     * Null until doLoad sets it. handleEvent reads it for every event.
     */
    private STTFullScreenVideoAdListener fullScreenListener;

    private FullScreenVideoAdHandler(AdRequest request) {
        super(request);
    }

    public static boolean startFullScreenLoad(AdRequest request, STTAdListener listener) {
        return new FullScreenVideoAdHandler(request).request(listener);
    }

    @Override
    protected final EventParams getAdType() {
        // Adds video_completed and video_loaded to the default set. video_cached is handled below
        // but is not added here.
        return AdEvents.AdProviderFactory.createDefault()
                .add("video_completed")
                .add("video_loaded");
    }

    @Override
    public final void doLoad(AdHandler adHandler, AdResponse adResponse, STTAdListener listener) throws STTException {
        Logger.debugFormatted("FLLSCRVEOADDISER", "FRDVE-SP-1");
        // EMPTY is given as the fallback. The chosen listener must implement
        // STTFullScreenVideoAdListener, or the cast fails.
        this.fullScreenListener = (STTFullScreenVideoAdListener) selectListener(listener, STTFullScreenVideoAdListener.EMPTY);
        adHandler.handle(adResponse);
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        Logger.debugFormatted("FLLSCRVEOADDISER", "FRDVE-SP-2");
        // Uses the listener argument, not the stored field. A null listener is ignored.
        if (listener != null) {
            ((STTFullScreenVideoAdListener) listener).onAdError(adError);
        }
    }

    @Override
    protected final boolean handleEvent(String type, AdResponse adResponse, Object obj) {
        if ("error".equals(type)) {
            fullScreenListener.onAdError((STTAdError) obj);
        } else if ("dismiss".equals(type)) {
            fullScreenListener.onAdDismissed();
        } else if ("click".equals(type)) {
            fullScreenListener.onAdClicked();
        } else if ("show".equals(type)) {
            fullScreenListener.onAdShow();
        } else if ("exposure".equals(type)) {
            fullScreenListener.onAdExposure();
        } else if ("video_completed".equals(type)) {
            fullScreenListener.onAdVideoCompleted();
        } else if ("video_loaded".equals(type)) {
            // Only STTFullScreenVideoAdListenerExt listeners learn of the load. A payload that is
            // not an STTAdController is replaced with STTAdController.EMPTY.
            if (fullScreenListener instanceof STTFullScreenVideoAdListenerExt) {
                STTAdController adController = STTAdController.EMPTY;
                if(obj!=null && obj instanceof STTAdController ){
                    adController = (STTAdController) obj;
                }
                ((STTFullScreenVideoAdListenerExt) fullScreenListener).onAdLoaded(adController);
            }
        }else if ("video_cached".equals(type)) {
            // Only STTFullScreenVideoAdListener2 listeners are told the video is cached. Other
            // listeners get no call.
            if (fullScreenListener instanceof STTFullScreenVideoAdListener2) {
                ((STTFullScreenVideoAdListener2) fullScreenListener).onAdVideoCached();
            }
        }
        return true;
    }
}
