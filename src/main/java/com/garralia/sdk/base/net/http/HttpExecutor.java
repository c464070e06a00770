/*
 * Runs each request on a shared cached thread pool. submit picks the client, and perform opens an
 * HttpURLConnection and reads the status, body and first header values into a NetworkResponse. The
 * request then parses that and calls its own listener on the same pool thread. Two static clients
 * can be set; while one is null, its calls fall back to a client with default timeouts and the
 * platform's socket factory. Nothing is returned to the caller, so results arrive only through the
 * listeners, on a pool thread.
 */
package com.garralia.sdk.base.net.http;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.NetworkResponse;
import com.garralia.sdk.base.net.error.ImageError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs the SDK's HTTP requests on background threads. {@link #execute} uses the primary client,
 * {@link #enqueue} the secondary one; both are set at init (a default client serves before).
 */
public final class HttpExecutor {
    /**
     * Both fields are read on every submit, so setting them later redirects requests from then on;
     * volatile makes the write visible to submitting threads.
     */
    public static volatile HttpExecutor primaryExecutor;
    public static volatile HttpExecutor secondaryExecutor;
    /**
     * Its provider has no socket factory, so perform leaves HTTPS on the platform default; both
     * timeouts are the ClientConfig default of 10 seconds.
     */
    private static final HttpExecutor FALLBACK = new HttpExecutor(new ClientConfig(new NetworkProvider(null)));
    /**
     * A cached pool reuses idle threads and creates a new one whenever all are busy, so a burst of
     * requests runs in parallel with no upper bound.
     */
    private static final ExecutorService THREADS = Executors.newCachedThreadPool();

    private final ClientConfig config;

    HttpExecutor(ClientConfig config) {
        this.config = config;
    }

    public static void execute(AdNetworkRequest request) {
        submit(primaryExecutor, request);
    }

    public static void enqueue(AdNetworkRequest request) {
        submit(secondaryExecutor, request);
    }

    private static void submit(HttpExecutor client, final AdNetworkRequest request) {
        final HttpExecutor runner = client == null ? FALLBACK : client;
        THREADS.execute(new Runnable() {
            @Override
            public void run() {
                ImageCallbacks<String> outcome;
                try {
                    // Any failure here, whether connecting, I/O or a throwing parser, becomes an
                    // ImageError with code -1 and the exception's text. A non-2xx status instead
                    // comes from parseNetworkResponse with the status as the code.
                    outcome = request.parseNetworkResponse(runner.perform(request));
                } catch (Exception e) {
                    outcome = ImageCallbacks.failure(new ImageError(e));
                }
                // deliver runs outside the try, so an exception thrown by a listener is not turned
                // into an error callback.
                request.deliver(outcome);
            }
        });
    }

    NetworkResponse perform(AdNetworkRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // The custom socket factory applies only to HTTPS URLs, and only when the config's
            // provider carries one.
            if (connection instanceof HttpsURLConnection && config.provider != null
                    && config.provider.socketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(config.provider.socketFactory);
            }
            connection.setConnectTimeout(config.connectTimeoutMs);
            connection.setReadTimeout(config.readTimeoutMs);
            // A body switches the call to POST with a JSON content type; without one the
            // connection keeps its default GET.
            if (request.body != null) {
                byte[] body = request.body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // getResponseCode sends the request if writing the body has not already done so. A
            // status of 400 or more keeps its body on the error stream, which may be null, hence
            // the check below.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is reported under a null key and is skipped. For a repeated
                // header only the first value is kept, so of two Set-Cookie lines only the first
                // survives.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } finally {
            // Runs on success and failure alike, so the connection is released after the body has
            // been fully read or the request has thrown.
            connection.disconnect();
        }
    }
}
