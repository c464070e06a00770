package com.garralia.sdk;

import android.content.Context;

import com.garralia.sdk.base.cache.LocalCache;
import com.garralia.sdk.base.storage.CacheProvider;
import com.garralia.sdk.interfaces.STTSDK;
import com.garralia.sdk.interfaces.STTSdkConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared by the ad SDK's tests: a fresh SDK start, and a loopback mediation server. */
public final class SdkTestSupport {

    /** The SDK keeps its stores in statics; each test starts them anew, then inits the SDK. */
    public static void init(Context context, String serverUrl) throws Exception {
        set(LocalCache.class, "instance", null);
        set(CacheProvider.class, "instance", null);
        STTSDK.init(context, new STTSdkConfig.Builder().setServerUrl(serverUrl).build());
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A loopback URL where nothing listens: every request is refused at once. */
    public static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** A mediation server on 127.0.0.1: answers every POST with one body and keeps what it got. */
    public static final class Server {
        public final List<String> paths = new CopyOnWriteArrayList<>();
        public final List<String> bodies = new CopyOnWriteArrayList<>();
        private final HttpServer http;
        public volatile String answer = "{}";

        public Server() throws Exception {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    paths.add(exchange.getRequestURI().getPath());
                    bodies.add(body.toString(StandardCharsets.UTF_8));
                }
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            http.start();
        }

        public String url() {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        public void stop() {
            http.stop(0);
        }
    }

    private SdkTestSupport() {
    }
}
