package com.garralia.sdk.view.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that tells its page listener when a page has loaded.
 */
public class SdkWebView extends WebView {
    public PageListener pageListener;

    public SdkWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onLoaded();
                }
            }
        });
    }

    public interface PageListener {
        void onLoaded();
    }
}
