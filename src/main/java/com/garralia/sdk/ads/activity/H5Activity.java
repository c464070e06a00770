/*
 * Hosts an ad landing page. startWebActivity packs the title and URL into intent extras under the
 * two keys below. onCreate reads them back, sets the window title and loads the URL into a new web
 * view that fills the activity.
 */
package com.garralia.sdk.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralia.sdk.view.widget.SdkWebView;

/**
 * Shows an ad's landing page.
 */
public class H5Activity extends Activity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_URL = "url";

    /**
     * Opens the page and then runs the callback.
     */
    public static void startWebActivity(Context context, String title, String url, VoidCallback callback) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs the new-task flag, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The callback runs as soon as the start is requested, before the page is shown or loaded;
        // a null callback is replaced by VoidCallback.NO_OP.
        context.startActivity(intent);
        (callback == null ? VoidCallback.NO_OP : callback).run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        SdkWebView webView = new SdkWebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing URL leaves the web view blank instead of loading anything.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
