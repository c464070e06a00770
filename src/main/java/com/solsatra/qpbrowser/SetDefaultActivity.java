package com.solsatra.qpbrowser;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.tormetra.publiccode.util.DeviceUtils;

/**
 * Tells how to make this browser the default one; its button opens the system's default-apps
 * settings. The browser opens it with extra "from" "1" when it was started with "defaulturl".
 */
public class SetDefaultActivity extends UmengStatisticsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default);
        ((TextView) findViewById(R.id.app_title)).setText(R.string.setting_default);
        findViewById(R.id.app_back).setOnClickListener(v -> finish());
        findViewById(R.id.set_default_button).setOnClickListener(v -> DeviceUtils.startActivitySafely(this,
                new Intent(Build.VERSION.SDK_INT >= 24 ? Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS : Settings.ACTION_SETTINGS)));
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
