/*
 * Forwards interstitial ad events (error, click, dismiss, exposure, show) to the client's
 * listener. startInterstitialLoad builds a handler for one request and calls the inherited request
 * method. doLoad stores the listener that handleEvent reads, so doLoad must run before events are
 * handled.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.interstitial.STTInterstitialAdListener;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.EventParams;

public class InterstitialAdHandler extends AdDispatcher {

    static final String TAG = "h";
    /**
     * Null until doLoad sets it. Every branch of handleEvent calls it.
     */
    private STTInterstitialAdListener interstitialListener;

    private InterstitialAdHandler(AdRequest request) {
        super(request);
    }

    @Override
    protected final boolean handleEvent(String type, AdResponse adResponse, Object obj) {
        if ("error".equals(type)) {
            interstitialListener.onAdError((STTAdError) obj);
        } else if ("click".equals(type)) {
            interstitialListener.onAdClicked();
        } else if ("dismiss".equals(type)) {
            interstitialListener.onAdDismissed();
        } else if ("exposure".equals(type)) {
            interstitialListener.onAdExposure();
        } else if ("show".equals(type)) {
            interstitialListener.onAdShow();
        }
        return false;
    }

    @Override
    protected final EventParams getAdType() {
        // "request" is listed, but handleEvent has no branch for it, so it reaches no callback.
        return new EventParams()
                .add("request")
                .add("click")
                .add("error")
                .add("show")
                .add("exposure")
                .add("dismiss");
    }

    public static boolean startInterstitialLoad(AdRequest request, STTAdListener listener) {
        return new InterstitialAdHandler(request).request(listener);
    }

    @Override
    public final void doLoad(AdHandler adHandler, AdResponse adResponse, STTAdListener listener) throws STTException {
        // EMPTY is given as the fallback. The chosen listener must implement
        // STTInterstitialAdListener, or the cast fails.
        this.interstitialListener = (STTInterstitialAdListener) selectListener(listener, STTInterstitialAdListener.EMPTY);
        adHandler.handle(adResponse);
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        // Reports to the listener argument, not the field. A null listener is ignored, and a
        // non-null one must implement STTInterstitialAdListener.
        if (listener != null) {
            ((STTInterstitialAdListener) listener).onAdError(adError);
        }
    }

    @Override
    protected final boolean isAsync() {
        return false;
    }
}
