/*
 * Request handler that turns ad lifecycle events into reports. It skips events whose message is
 * Boolean true, the "ad_tick" action and the "show" action of splash ads, returning false for
 * them. For every other event it adds the "fr" flag to click and exposure extras, builds an
 * EventBuilder with the message as the error when the message is an STTAdError, reports it and
 * returns true.
 */
package com.garralia.sdk.event2;

import com.garralia.sdk.ads.factory.RequestHandler;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.ad.click.AdGate;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.builder.EventBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventHandler extends RequestHandler {

    public AdEventHandler(AdRequest request) {
        super(request);
    }

    @Override
    public final boolean handleRequest(String eventAction, AdResponse ad, Object message, Event eventWrapper) {
        if (message != null && message instanceof Boolean) {
            if ((Boolean) message) {
                return false;
            }
        }

        if ("ad_tick".equals(eventAction)) {
            return false;
        }

        // Dereferences ad.request, so ad must be non-null with a request set whenever the first
        // two checks let the event through.
        if (AdType.SPLASH == ad.request.adType && eventAction.equals("show")) {
            return false;
        } else {
            final JSONObject appender = eventWrapper.getJSONAppender();

            if (("click".equals(eventAction) || "exposure".equals(eventAction)) && appender != null)
                try {
                    // "fr" is 1 when AdGate does not treat the ad's error code as fatal and 0
                    // otherwise; it is written into the wrapper's own appender, which is then
                    // passed to withJson.
                    appender.put("fr", !AdGate.isErrorCodeFatal(ad) ? 1 : 0);
                } catch (JSONException ignored) {
                }

            if (message instanceof STTAdError)
                EventBuilder.ofErrorRequest((STTAdError) message, eventAction, ad).withJson(appender).report();
            else
                EventBuilder.ofRequest(eventAction, ad).withJson(appender).report();

            return true;
        }
    }

    @Override
    public final boolean recycle() {
        // Drops the request reference once this handler is recycled.
        request = null;
        return true;
    }

    @Override
    public final int getPriority() {
        return 1000;
    }
}
