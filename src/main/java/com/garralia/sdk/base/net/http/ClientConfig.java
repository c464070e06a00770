package com.garralia.sdk.base.net.http;

/**
 * How an HTTP client connects: its network provider and time limits.
 */
public final class ClientConfig {
    final NetworkProvider provider;
    public int connectTimeoutMs = 10000;
    public int readTimeoutMs = 10000;

    public ClientConfig(NetworkProvider provider) {
        this.provider = provider;
    }
}
