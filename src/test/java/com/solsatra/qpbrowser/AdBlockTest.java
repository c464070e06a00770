/*
 * Runs the browser activity against a stub server and checks ad blocking from start to finish. It
 * first waits for the ad-block engine to load the server's filter list. It then drives the web
 * view client by hand through one page load, with a blocked request, a whitelisted request and an
 * ordinary request. Finally it checks that moving the app to the background uploads the recorded
 * hits as JSON. A new server is started before each test and stopped after it.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.solsatra.qpbrowser.view.BrowserWebView;
import com.tormetra.publiccode.CoreTestSupport;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    /**
     * The URL loaded at start; the uploaded hit log must name it, verbatim, as the url of its
     * first entry.
     */
    private static final String PAGE = "http://news.example/story";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adsOfThePageAreBlockedAndTheirHitsUploadedInTheBackground() throws Exception {
        ActivityController<BrowserActivity> browser = BrowserTestSupport.start(server, PAGE, false);
        BrowserWebView web = BrowserTestSupport.find(browser.get().getWindow().getDecorView(), BrowserWebView.class);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The consent created the engine, which took the server's filter lists
        CoreTestSupport.waitFor(() -> {
            AdblockEngine engine = AdblockHelper.get().getProvider().getEngine();
            return engine != null && engine.matches("http://ads.example/") != null;
        });
        // Exactly one fetch of the filter list path: the engine downloaded its list once.
        assertEquals(1, server.requests("/com.solsatra.qpbrowser.txt").size());

        WebViewClient page = shadowOf(web).getWebViewClient();
        // Committing PAGE to history makes the shadow report it as the current URL. Starting the
        // page before intercepting gives the client a page to attribute hits to.
        shadowOf(web).pushEntryToHistory(PAGE);
        page.onPageStarted(web, PAGE, null);
        // A blocked request is answered with an empty body (zero bytes available), not null; null
        // would let WebView fetch the resource itself.
        WebResourceResponse blocked = page.shouldInterceptRequest(web, BrowserTestSupport.request("http://ads.example/banner.js", false));
        assertEquals(0, blocked.getData().available());
        // The white list allows, other requests pass
        assertNull(page.shouldInterceptRequest(web, BrowserTestSupport.request("http://ok.ads.example/a.js", false)));
        assertNull(page.shouldInterceptRequest(web, BrowserTestSupport.request("http://cdn.example/app.js", false)));
        page.onPageFinished(web, PAGE);

        // The app goes to the background: the hits go to the server
        browser.pause().stop();
        // The upload happens off the main thread after pause and stop, so this polls until exactly
        // one hit-log request arrives.
        CoreTestSupport.waitFor(() -> server.requests("/service/addabphitlog").size() == 1);
        String hits = server.requests("/service/addabphitlog").get(0).param("abpjson");
        // The JSON array starts with the entry for PAGE under app id 24.
        assertTrue(hits, hits.startsWith("[{\"appid\":24,\"url\":\"" + PAGE + "\""));
        // The banner was intercepted once, so its hit count is 1.
        assertTrue(hits, hits.contains("\"hitcount\":1,\"blockurl\":\"http://ads.example/banner.js\""));
        // Allowed requests are not logged as hits.
        assertFalse(hits, hits.contains("ok.ads.example"));
    }
}
