/*
 * Success listener for one report upload; it wraps the trace id, the response body and the
 * plaintext report JSON in a Result and passes it to the caller's callback.
 */
package com.garralia.sdk.event2;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.service.ServiceBase;

final class ReportCallback implements ImageCallbacks.ImageLoadListener{
    final EventReporter reporter;
    final AdCallback callback;
    final String traceId;
    final String requestJson;

    ReportCallback(EventReporter reporter, AdCallback callback, String traceId, String requestJson){
        this.reporter = reporter;
        this.callback = callback;
        this.traceId = traceId;
        this.requestJson = requestJson;
    }

    @Override
    public final void onLoad(Object body) {
        ServiceBase.logCall(EventReporter.class,"rpt.rep etr");
        // The body is cast to String, so the network layer must deliver text here; the callback's
        // return value is ignored.
        AdCallback.Result result = AdCallback.Result.create(traceId, (String) body, requestJson);
        callback.onResult(result);
    }

}
