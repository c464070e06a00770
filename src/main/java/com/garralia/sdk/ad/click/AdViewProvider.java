/*
 * Service that adds view handling keyed by AdRequest to RequestHandler. It creates and releases a
 * ViewGroup, exposes StorageManager2 state per request and as a map, binds an AdResponse, and
 * reports readiness, which AdDataServiceImpl calls after an lcc version change.
 */
package com.garralia.sdk.ad.click;

import android.view.ViewGroup;

import com.garralia.sdk.service.Service;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.view.ad2.EventContext;
import com.garralia.sdk.view.ad2.StorageManager2;

import java.util.Map;

public interface AdViewProvider extends RequestHandler, Service {

    ViewGroup createView(AdRequest request);

    void release(AdRequest request);

    StorageManager2 getViewState(AdRequest request);

    Map<String, StorageManager2> getViewMap();
    void bindResponse(final AdResponse response);

    boolean isReady(final AdRequest request);

    /**
     * Three ways to resolve a VerifyMode from an EventContext; only resolveFallback may throw
     * STTException.
     */
    VerifyMode resolveStrategy(final EventContext context);

    VerifyMode resolveOnError(final EventContext context);

    VerifyMode resolveFallback(final EventContext context) throws STTException;

}
