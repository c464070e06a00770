package org.adblockplus.libadblockplus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.tormetra.publiccode.CoreTestSupport;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.webview.AdblockWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdblockTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String> lists = new HashMap<>();
        lists.put("/app.txt", "[Adblock Plus 2.0]\n! comment\n||ads.example^\n/banner/ad\n/regex/\n##.ad\n*wild*\n|http://anchored\n/ad$script\n");
        lists.put("/white.txt", "@@||ok.ads.example^\n");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = lists.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        CoreTestSupport.newProcess(context, "http://127.0.0.1:" + server.getAddress().getPort());
        Field provider = AdblockHelper.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(AdblockHelper.get(), null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void blocksByTheFetchedListsAndTellsTheListener() throws Exception {
        AdblockEngineProvider provider = AdblockHelper.get().init(context, "unused", "ADBLOCK")
                .preloadSubscriptions("ADBLOCK_PRELOAD", new HashMap<>())
                .addEngineCreatedListener(engine -> {
                    engine.setSubscriptions(Arrays.asList("https://abp.filters.example/app.txt",
                            "https://abp.filters.example/white.txt"));
                    engine.setEnabled(true);
                })
                .addEngineDisposedListener(() -> { })
                .setDisabledByDefault()
                .getProvider();
        provider.retain(true);
        CoreTestSupport.waitFor(() -> provider.getEngine() != null
                && provider.getEngine().matches("https://ads.example/a.js") != null);
        AdblockEngine engine = provider.getEngine();

        assertEquals("||ads.example^", engine.matches("https://cdn.ADS.example/a.js"));
        assertNull(engine.matches("https://ok.ads.example/a.js"));
        assertNull(engine.matches("https://notads.example/a.js"));
        assertEquals("/banner/ad", engine.matches("https://cdn.example/img/banner/ad1.png"));
        assertNull(engine.matches("https://cdn.example/regex/1.png"));
        assertNull(engine.matches("https://cdn.example/wild/1.png"));
        assertNull(engine.matches("http://anchored.example/ad.js"));

        AdblockWebView view = new AdblockWebView(context);
        List<String> passedOn = new ArrayList<>();
        List<String> blocked = new ArrayList<>();
        view.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest request) {
                passedOn.add(request.getUrl().toString());
                return null;
            }
        });
        view.setEventsListener((pageUrl, rule, url) -> blocked.add(pageUrl + " " + rule + " " + url));
        WebViewClient installed = shadowOf(view).getWebViewClient();
        installed.onPageStarted(view, "https://page.example/", null);

        WebResourceResponse empty = installed.shouldInterceptRequest(view, request("https://ads.example/a.js", false));
        assertNotNull(empty);
        assertEquals(-1, empty.getData().read());
        assertNull(installed.shouldInterceptRequest(view, request("https://ads.example/", true)));
        assertNull(installed.shouldInterceptRequest(view, request("https://cdn.example/app.js", false)));
        assertEquals(Arrays.asList("https://ads.example/", "https://cdn.example/app.js"), passedOn);
        assertEquals(Arrays.asList("https://page.example/ ||ads.example^ https://ads.example/a.js"), blocked);

        engine.setEnabled(false);
        assertNull(installed.shouldInterceptRequest(view, request("https://ads.example/b.js", false)));
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
