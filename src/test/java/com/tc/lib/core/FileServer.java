/*
 * Test code fills files, a concurrent map that handler threads read by path name, and opens
 * release once to let every held request through. A cached thread pool runs the handlers, so a
 * request waiting on the latch does not stop others from being served. Requests with a Range
 * header get a 206 reply with the requested slice, and others get 200 with the whole array.
 */
package com.tc.lib.core;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Serves files on loopback for the download tests: "slow" ones in 20 timed chunks, "held" ones once released. */
class FileServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    FileServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped, so /game.apk looks up "game.apk".
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] bytes = files.get(name);
            try {
                if (name.startsWith("held")) release.await();
                if (bytes == null) {
                    // A length of -1 sends headers with no body.
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {   // bytes=start-end
                    // substring(6) drops "bytes=". An open range such as "bytes=1000-" splits into
                    // one part, so the end is the last byte: on 300000 bytes it sends indexes 1000
                    // to 299999, which is 299000 bytes.
                    String[] ends = range.substring(6).split("-");
                    int end = ends.length > 1 ? Math.min(Integer.parseInt(ends[1]), bytes.length - 1) : bytes.length - 1;
                    bytes = java.util.Arrays.copyOfRange(bytes, Integer.parseInt(ends[0]), end + 1);
                }
                exchange.sendResponseHeaders(range != null ? 206 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // For 200000 bytes a slow chunk is 10001, giving 20 writes and about 2 s of
                    // pauses. Other files go out in a single write.
                    int chunk = name.startsWith("slow") ? bytes.length / 20 + 1 : bytes.length;
                    for (int i = 0; i < bytes.length; i += chunk) {
                        out.write(bytes, i, Math.min(chunk, bytes.length - i));
                        out.flush();
                        if (name.startsWith("slow")) Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an interrupted wait or a client gone mid-write, only closes
                // the exchange.
                exchange.close();
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void stop() {
        // Opening the latch first lets held handlers finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // A fixed pattern makes equal content evidence of a correct download. Index 0 holds 3,
        // index 1 holds 10, and larger values wrap to a byte.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7 + 3);
        return bytes;
    }
}
