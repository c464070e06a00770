/*
 * Shows one agreement page in a WebView. The intent's string array supplies the title and the
 * address to load, and the night flag switches to dark colours before anything loads. The back
 * button only finishes the activity.
 */
package com.tormetra.publiccode;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The privacy policy or the service agreement: extra "AgreementInfo" is {title, url}; "isNight"
 * darkens the title bar and the page background.
 */
public class UserAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        String[] info = getIntent().getStringArrayExtra("AgreementInfo");
        boolean night = getIntent().getBooleanExtra("isNight", false);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title_title_tv);
        WebView webView = findViewById(R.id.allagreement_webview);
        // With a WebViewClient set, links the page opens load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        if (night) {
            findViewById(R.id.agreement_page_headlayout).setBackgroundColor(Color.parseColor("#111111"));
            title.setTextColor(Color.parseColor("#8a8a8a"));
            webView.setBackgroundColor(Color.parseColor("#1b1b1b"));
        }
        // Both elements are needed. A null or one-element array leaves the title empty and the
        // page blank, and no error is shown.
        if (info != null && info.length > 1) {
            title.setText(info[0]);
            webView.loadUrl(info[1]);
        }
    }
}
