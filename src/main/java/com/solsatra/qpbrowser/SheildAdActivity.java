/*
 * Shows a single web page in a WebView, with a back text that closes the activity. The page is
 * loaded once in onCreate, before the theme is applied.
 */
package com.solsatra.qpbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.BrowserUtils;

public class SheildAdActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sheild_ad);

        ((TextView) findViewById(R.id.back_tv)).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.sheild_ad_cancel_web);
        setupWebView();

        BrowserUtils.applyTheme(this);
    }

    private void setupWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Configure the webview
        WebSettings s = webView.getSettings();
        // A wide viewport with overview mode zooms the page out to fit the screen width, and
        // LOAD_DEFAULT uses the cache under normal HTTP rules.
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.loadUrl("http://portal.example/image/shield_ad_cancel.html");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            default:
                break;
        }
    }
}
