// Stand-in for the Adblock Plus library, which no registry serves: the members the code calls.
package org.adblockplus.libadblockplus.android.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import java.io.ByteArrayInputStream;

/**
 * A WebView that blocks the sub-resources a page loads when the engine of AdblockHelper's
 * provider blocks their URL: they get an empty response, and the events listener is told. The
 * client given to setWebViewClient gets the calls of the client this view installs.
 */
public class AdblockWebView extends WebView {

    /** Told of each blocked request, on the thread that loads it. */
    public interface EventsListener {
        void onResourceLoadingBlocked(String pageUrl, String rule, String url);
    }

    private volatile WebViewClient client = new WebViewClient();
    private volatile EventsListener eventsListener;
    private volatile String pageUrl;

    public AdblockWebView(Context context) {
        super(context);
        super.setWebViewClient(new BlockingClient());
    }

    public AdblockWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new BlockingClient());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client != null ? client : new WebViewClient();
    }

    public void setEventsListener(EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    /**
     * Only the callbacks overridden here reach the client given to setWebViewClient; any other
     * WebViewClient callback, such as onRenderProcessGone, runs the platform default instead.
     * Unlike the library's view, which also hides page elements through element-hiding rules, this
     * stub only blocks requests.
     */
    private class BlockingClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AdblockEngineProvider provider = AdblockHelper.get().getProvider();
            AdblockEngine engine = provider == null ? null : provider.getEngine();
            String rule = engine == null || request.isForMainFrame() ? null : engine.matches(url);
            if (rule == null) return client.shouldInterceptRequest(view, request);
            EventsListener listener = eventsListener;
            if (listener != null) listener.onResourceLoadingBlocked(pageUrl, rule, url);
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url;
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            client.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            client.onScaleChanged(view, oldScale, newScale);
        }
    }
}
