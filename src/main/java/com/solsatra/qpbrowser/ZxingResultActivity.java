/*
 * Shows the text the scanner read when it was not a web address: it sets the title, makes the back
 * button finish, and puts the "qrcode_result" extra in the result view.
 */
package com.solsatra.qpbrowser;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a scanned code that is not a web address (extra "qrcode_result").
 */
public class ZxingResultActivity extends UmengStatisticsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_result);
        ((TextView) findViewById(R.id.app_title)).setText(R.string.zxing_result_title);
        findViewById(R.id.app_back).setOnClickListener(v -> finish());
        // A missing intent or extra gives null, which the TextView shows as empty text.
        String result = getIntent() == null ? null : getIntent().getStringExtra("qrcode_result");
        ((TextView) findViewById(R.id.zxing_result_text)).setText(result);
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
