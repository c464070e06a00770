/*
 * Static entry point that looks up the EventSink service in the registry and forwards the builder
 * and callback to it.
 */
package com.garralia.sdk.event2;

import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.event.builder.EventBuilder;

public final class EventDispatcher {
    public static void dispatch(EventBuilder builder, AdCallback callback) {
        ServiceRegistry.getService(EventSink.class).send(builder, callback);
    }
}
