/*
 * Default EventSink service. For each builder it makes the JSON, encrypts it through AdHelper, and
 * posts the encrypted payload with HttpExecutor to a URL chosen for the builder's ad response. It
 * wires ReportCallback and ErrorCallback so the caller's callback receives the reply or error
 * together with the plaintext JSON.
 */
package com.garralia.sdk.event2;

import android.content.Context;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.http.AdNetworkRequest;
import com.garralia.sdk.base.net.http.HttpExecutor;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.service.ServiceBase;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.builder.EventBuilder;

import org.json.JSONObject;

public class EventReporter extends ServiceBase implements EventSink {

    public EventReporter() {
        super(EventSink.class);
    }

    @Override
    public final void start(Context context) {
        super.start(context);
    }

    @Override
    public final boolean send(EventBuilder builder, AdCallback<String, String> callback) {
        logCall(EventReporter.class,"rpt etr");

        // A null callback is replaced with NO_OP, so the listeners built below can always call it.
        if (callback == null)
            callback = AdCallback.NO_OP;

        JSONObject params = builder.toJson();
        AdResponse request = builder.request;

        // Read after toJson(), because buildJson may reset traceId to the request's id.
        final String rid = builder.traceId;
        final AdCallback localCallback = callback;

        // The provider may receive a null response for events without an ad; the character 'g' is
        // appended to whatever URL it returns.
        String url = SdkConfig.getInstance().serverUrlProvider.getUrl(request) + 'g';

        String plaintext = params.toString();
        Logger.logJson(plaintext, "srptv2(" + url + ") jnda ↓");

        // Only the encrypted payload goes over the network; the plaintext is kept for logging and
        // for the callbacks.
        JSONObject payload = AdHelper.encryptJson(params);

        Logger.logJson(payload.toString(), "srptv2(" + url + ") esjnda");

        ImageCallbacks.ImageLoadListener success = new ReportCallback(this,localCallback, rid, plaintext);

        ImageCallbacks.ErrorListener fail = new ErrorCallback(this,localCallback, plaintext);

        AdNetworkRequest s = new AdNetworkRequest(url, payload, success, fail);
        HttpExecutor.execute(s);
        // Returns true once the request is handed to the executor; the upload's outcome arrives
        // only through the callbacks.
        return true;
    }
}
