package com.garralia.sdk.base.net.http;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory HTTPS connections use; null leaves the platform's choice.
 */
public final class NetworkProvider {
    final SSLSocketFactory socketFactory;

    public NetworkProvider(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public static SSLSocketFactory getDefault() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
