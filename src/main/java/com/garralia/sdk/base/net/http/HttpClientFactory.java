/*
 * Builds an HttpExecutor around the given config, whose provider and timeouts that executor's
 * requests then use.
 */
package com.garralia.sdk.base.net.http;

import android.content.Context;

/**
 * Makes the SDK's HTTP clients.
 */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    public static HttpExecutor create(Context context, ClientConfig config) {
        return new HttpExecutor(config);
    }
}
