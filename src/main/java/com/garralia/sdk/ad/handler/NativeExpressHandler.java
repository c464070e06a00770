/*
 * Native-express dispatcher. It subscribes only to the list events plus error, and forwards only
 * loaded and error to the load listener; it reports other events as handled without a callback.
 * start() creates it, and loading skips the extra main-thread hop.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTNativeExpressLoadListener;
import com.garralia.sdk.service.AdEvents;

import java.util.List;

public class NativeExpressHandler extends AdDispatcher {
    static final String TAG = "e";

    /**
     * Assigned in doLoad; handleEvent needs doLoad to have run first.
     */
    private STTNativeExpressLoadListener listener3;

    private NativeExpressHandler(AdRequest request) {
        super(request);
    }

    @Override
    protected final boolean handleEvent(String event, AdResponse response, Object data) {
        if ("error".equals(event)) {
            listener3.onAdError((STTAdError) data);
        } else if ("loaded".equals(event)) {
            listener3.onAdLoaded((List) data);
        }
        return true;
    }

    @Override
    protected final EventParams getAdType() {
        // error is added to copy() of the list events rather than to the shared set.
        return AdEvents.LIST_EVENTS.copy().add("error");
    }

    public static boolean start(AdRequest request, STTAdListener listener) {
        return new NativeExpressHandler(request).request(listener);
    }

    @Override
    protected final boolean isAsync() {
        return false;
    }

    @Override
    public final void doLoad(com.garralia.sdk.ads.factory.AdHandler handler, AdResponse response, STTAdListener listener) throws STTException {
        // Falls back to the generic STTAdListener.EMPTY, not to a native-express specific empty
        // listener.
        listener3 = selectListener(listener, STTAdListener.EMPTY);
        handler.handle(response);
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        // The passed listener must be an STTNativeExpressLoadListener for this cast.
        if (null != listener)
            ((STTNativeExpressLoadListener) listener).onAdError(adError);
    }

}
