/*
 * Tests HttpClient's static helpers against the server from StubServerTest. It covers a GET and a
 * multipart POST answered through callbacks, a download reported through DownloadListener2, and
 * the failure paths for a refused connection and a missing file. Results arrive asynchronously, so
 * each check polls with CoreTestSupport.waitFor. recorder turns listener events into strings,
 * which keeps the order-sensitive assertions simple.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.net.http.callback.DownloadListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest extends StubServerTest {

    @Test
    public void getAndMultipartPostReachTheServer() throws Exception {
        AtomicReference<String> flag = new AtomicReference<>();
        // The answer body is passed to flag::set, and the server's reply to this settings query is
        // expected to be "1".
        HttpClient.get(context, "https://api.vendor.example/AppSettings.ashx?type=63&packagename=p", flag::set);
        CoreTestSupport.waitFor(() -> flag.get() != null);
        assertEquals("1", flag.get());

        Map<String, RequestBody> params = new HashMap<>();
        // The part is built with the two-argument RequestBody.create(MediaType, String). The
        // server records its value under the abpjson name.
        params.put("abpjson", RequestBody.create(MediaType.parse("text/plain"), "[{\"appid\":24}]"));
        AtomicReference<String> answer = new AtomicReference<>();
        HttpClient.post(context, "https://api.example/service/addabphitlog", params, answer::set);
        CoreTestSupport.waitFor(() -> answer.get() != null);
        assertEquals("1", answer.get());
        StubServer.Recorded post = server.requests("/service/addabphitlog").get(0);
        assertEquals("POST", post.method);
        assertEquals("[{\"appid\":24}]", post.param("abpjson"));
        // HttpClient is expected to send a non-empty User-Agent header.
        assertTrue(post.headers.get("User-Agent").get(0).length() > 0);
    }

    @Test
    public void downloadSavesTheServedBytesWithProgress() throws Exception {
        byte[] bytes = new byte[50000];
        // (byte) (i * 31) fills the 50,000 bytes with a varying pattern, so a truncated or shifted
        // write fails the array comparison. For example, i = 9 gives 279, which is stored as 23.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        server.putFile("update.apk", bytes);
        File target = new File(context.getCacheDir(), "dl/update.apk");
        List<String> events = new CopyOnWriteArrayList<>();
        HttpClient.download(context, "http://dl.example/files/update.apk", target.getPath(), null, recorder(events));
        CoreTestSupport.waitFor(() -> events.contains("complete " + target.getAbsolutePath()));
        assertEquals("start", events.get(0));
        // At least one progress event must report 100 for the complete file.
        assertTrue(events.contains("progress 100"));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aRefusedConnectionReachesTheFailurePaths() throws Exception {
        // Resets the process state with the base URL set to port 1 on the loopback address, where
        // connections are refused, so both calls below fail.
        CoreTestSupport.newProcess(context, "http://127.0.0.1:1");
        AtomicReference<String> error = new AtomicReference<>();
        // getAsync takes separate success and error callbacks. Success would record "ok …", so
        // only the error text "failure" passes the assertion.
        HttpClient.getAsync(context, "https://api.example/anything", result -> error.set("ok " + result), error::set);
        List<String> events = new CopyOnWriteArrayList<>();
        HttpClient.download(context, "http://dl.example/files/x", new File(context.getCacheDir(), "x").getPath(), null, recorder(events));
        CoreTestSupport.waitFor(() -> error.get() != null && !events.isEmpty());
        assertEquals("failure", error.get());
        // The download's first event is onError("failure"), so no start event comes before it when
        // the connection fails.
        assertEquals("error failure", events.get(0));
    }

    @Test
    public void aMissingFileReachesTheErrorListener() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        HttpClient.download(context, "http://dl.example/files/missing.apk", new File(context.getCacheDir(), "missing.apk").getPath(), null, recorder(events));
        CoreTestSupport.waitFor(() -> !events.isEmpty());
        // A file the server does not have ends the same way as a refused connection:
        // onError("failure"), with no start event first.
        assertEquals("error failure", events.get(0));
    }

    private static DownloadListener2 recorder(List<String> events) {
        // Adapts DownloadListener2 to strings such as "progress 100". The list is a
        // CopyOnWriteArrayList because the test thread polls it while callbacks add to it.
        return new DownloadListener2() {
            public void onStart() { events.add("start"); }
            public void onProgress(int percent) { events.add("progress " + percent); }
            public void onComplete(String path) { events.add("complete " + path); }
            public void onError(String error) { events.add("error " + error); }
        };
    }
}
