package com.solsatra.qpbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;

/**
 * The settings that the menu's settings entry opens (request code 88, extra "currentUrl": the
 * page open in the browser). Each row opens one settings screen. The browser reapplies the text
 * size when this screen ends with result code 89; nothing here changes it, so it never does.
 */
public class SettingActivity extends UmengStatisticsBaseActivity implements View.OnClickListener {

    private static final int[] ROWS = {R.id.setting_ori, R.id.setting_ua, R.id.setting_script,
            R.id.setting_clear_cache, R.id.setting_shield_ad, R.id.setting_download_position,
            R.id.setting_default};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.app_title)).setText(R.string.setting_title);
        findViewById(R.id.app_back).setOnClickListener(this);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.setting_ori) {
            intent = new Intent(this, OriActivity.class);
        } else if (id == R.id.setting_ua) {
            intent = new Intent(this, UAActivity.class);
        } else if (id == R.id.setting_script) {
            intent = new Intent(this, SetupScriptActivity.class);
        } else if (id == R.id.setting_clear_cache) {
            intent = new Intent(this, ClearCacheActivity.class);
        } else if (id == R.id.setting_shield_ad) {
            intent = new Intent(this, SheildAdActivity.class);
        } else if (id == R.id.setting_download_position) {
            intent = new Intent(this, DownloadPositionActivity.class);
            // The card row shows only when the storage scan found a card; the stored choice is
            // ticked.
            intent.putExtra("haveSdcard", BrowserApplication.savedCount != 0);
            intent.putExtra("type", PreferenceStore.getDownloadPosition(this));
        } else if (id == R.id.setting_default) {
            intent = new Intent(this, SetDefaultActivity.class);
        } else {
            finish();
            return;
        }
        DeviceUtils.startActivitySafely(this, intent);
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
