/*
 * Service contract for delivering a built event, with a callback for the server's reply.
 */
package com.garralia.sdk.event2;

import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.service.Service;
import com.garralia.sdk.event.builder.EventBuilder;

public interface EventSink extends Service {
    boolean send(EventBuilder builder, AdCallback<String, String> callback);
}
