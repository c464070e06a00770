/*
 * Shows the address passed in the "curl" intent extra in a text view above a WebView that loads a
 * fixed page, with a close icon that finishes the activity. The WebView's scroll bars are hidden
 * and it uses the default cache mode.
 */
package com.solsatra.qpbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.BrowserUtils;

public class UploadAdActivity extends Activity implements View.OnClickListener{

    private WebView webView;
    private String shieldUrl;

    private void setupWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();

        // With a wide viewport and overview mode together, the page's own viewport width is
        // honoured and the page opens zoomed out so its full width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl("http://browser.example/image/shield_ad_sure.html");
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is given this listener in onCreate, so its id is the only case
        // handled.
        switch (view.getId()) {
            case R.id.closeImg:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ad);

        // When the intent has no "curl" extra this is null, and that null is what gets passed to
        // the text view below.
        shieldUrl = getIntent().getStringExtra("curl");
        ImageView closeImg = (ImageView) findViewById(R.id.closeImg);
        TextView curl = (TextView) findViewById(R.id.curl);
        webView = (WebView) findViewById(R.id.webView);
        setupWebView();
        curl.setText(shieldUrl);
        closeImg.setOnClickListener(this);

		BrowserUtils.applyTheme(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
