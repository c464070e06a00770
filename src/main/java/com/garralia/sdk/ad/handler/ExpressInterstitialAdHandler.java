/*
 * Forwards express interstitial ad events to the client's listener. These are load, cache, show,
 * exposure, click, dismiss, video-complete and error. startExpressInterstitialLoad builds a
 * handler for one request and calls the inherited request method. doLoad stores the listener that
 * handleEvent reads for every event, so doLoad has to run before any event is handled.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.interstitial.STTExpressInterstitialAdListener;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.event.EventParams;

public final class ExpressInterstitialAdHandler extends AdDispatcher {

    /**
     * Null until doLoad sets it. Every branch of handleEvent calls it directly.
     */
    private STTExpressInterstitialAdListener expressListener;

    private ExpressInterstitialAdHandler(AdRequest request) {
        super(request);
    }

    @Override
    protected final boolean handleEvent(String type, AdResponse adResponse, Object obj) {
        if ("error".equals(type)) {
            expressListener.onAdError((STTAdError) obj);
        } else if ("click".equals(type)) {
            expressListener.onAdClicked();
        } else if ("dismiss".equals(type)) {
            expressListener.onAdDismissed();
        } else if ("exposure".equals(type)) {
            expressListener.onAdExposure();
        } else if ("show".equals(type)) {
            expressListener.onAdShow();
        } else if ("sp_loaded".equals(type)) {
            // The sp_loaded payload is passed on only when it is an STTAdController. A null or
            // other payload becomes STTAdController.EMPTY, so onAdLoaded is never given null.
            STTAdController adController = STTAdController.EMPTY;
            if(obj!=null && obj instanceof STTAdController ){
                adController = (STTAdController) obj;
            }
            String message = "onReceiveEventAction adController = " + adController + " , clientInterstitialAdListener = " + expressListener;
            expressListener.onAdLoaded(adController);
        } else if ("video_cached".equals(type)) {
            expressListener.onAdVideoCached();
        } else if ("video_completed".equals(type)) {
            expressListener.onAdVideoComplete();
        }
        return false;
    }

    @Override
    protected final EventParams getAdType() {
        // Lists this handler's event names. "request" appears here, but handleEvent has no branch
        // for it, so it reaches no listener callback.
        return new EventParams()
                .add("video_cached")
                .add("video_completed")
                .add("sp_loaded")
                .add("request")
                .add("click")
                .add("error")
                .add("show")
                .add("exposure")
                .add("dismiss");
    }

    public static boolean startExpressInterstitialLoad(AdRequest request, STTAdListener listener) {
        return new ExpressInterstitialAdHandler(request).request(listener);
    }

    @Override
    public final void doLoad(AdHandler adHandler, AdResponse adResponse, STTAdListener listener) throws STTException {
        Logger.debugFormatted("ITIALHAFLSEENADDIS", "ITAL-SP-1");
        // EMPTY is given as the fallback listener. Whichever listener is chosen must implement
        // STTExpressInterstitialAdListener, or the cast fails.
        this.expressListener = (STTExpressInterstitialAdListener) selectListener(listener, STTExpressInterstitialAdListener.EMPTY);
        adHandler.handle(adResponse);
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        Logger.debugFormatted("ITIALHAFLSEENADDIS", "ITAL-SP-2");
        // Reports to the listener argument rather than the field set in doLoad. A null listener is
        // ignored, and a non-null one must implement STTExpressInterstitialAdListener.
        if (listener != null) {
            ((STTExpressInterstitialAdListener) listener).onAdError(adError);
        }
    }

    @Override
    protected final boolean isAsync() {
        return false;
    }
}
