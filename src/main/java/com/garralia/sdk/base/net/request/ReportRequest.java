package com.garralia.sdk.base.net.request;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.http.AdNetworkRequest;

/**
 * A tracking call: a GET of the given URL.
 */
public final class ReportRequest extends AdNetworkRequest {
    public ReportRequest(String url, ImageCallbacks.ImageLoadListener loadListener,
                         ImageCallbacks.ErrorListener errorListener, byte unused) {
        super(url, null, loadListener, errorListener);
    }
}
