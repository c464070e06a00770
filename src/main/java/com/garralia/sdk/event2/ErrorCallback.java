/*
 * Network error listener for one report upload; it releases the error, passes it with the
 * plaintext report JSON to the caller's callback, and logs the callback's return value.
 */
package com.garralia.sdk.event2;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.error.ImageError;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.service.ServiceBase;

final class ErrorCallback implements ImageCallbacks.ErrorListener{
    final EventReporter reporter;
    final AdCallback callback;
    final String requestJson;
    ErrorCallback(EventReporter reporter, AdCallback callback, String requestJson){
        this.reporter=reporter;
        this.callback = callback;
        this.requestJson = requestJson;
    }

    @Override
    public final void onError(ImageError error) {
        error.release();
        // The report JSON passed here is the text from before encryption, so the callback sees
        // what was sent.
        ServiceBase.logCall(EventReporter.class,"rpt.err.rep etr"+" , errtype = "+callback.onError(error, requestJson));
    }
}
