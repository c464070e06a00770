package com.solsatra.qpbrowser;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The QR-code scanner that the title bar's scan button opens with request code 0. A code read
 * comes back as result code 90 with its text as extra "result", which the browser opens. For now
 * the screen shows the scan frame only and reads no camera.
 */
public class ZxingCaptureActivity extends UmengStatisticsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_capture);
        ((TextView) findViewById(R.id.app_title)).setText(R.string.zxing_title);
        findViewById(R.id.app_back).setOnClickListener(v -> finish());
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
