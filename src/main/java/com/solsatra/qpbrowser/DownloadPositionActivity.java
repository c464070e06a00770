/*
 * Lets the user choose where downloads are stored: internal storage (code 2) or an SD card (code
 * 3). The chosen row gets a check icon and the highlight color. Codes 4 and 5 select internal
 * storage and then hide or show the SD row. The starting state comes from the launching intent. A
 * click saves the choice through PreferenceStore and rebuilds AppConstants.tempPath. A media
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the rows in step
 * with the card being mounted or removed. Leaving by the back key or the back row returns the
 * current code with RESULT_OK.
 */
package com.solsatra.qpbrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;

import java.io.File;

import org.adblockplus.libadblockplus.R;

public class DownloadPositionActivity extends RootActivity
        implements View.OnClickListener {
    private TextView tv_internalText;
    private TextView tv_sdcardText;
    private RelativeLayout rl_internalLayout;
    private ImageView iv_internalCheck;
    private RelativeLayout rl_sdcardLayout;
    private ImageView iv_sdcardCheck;
    private BroadcastReceiver mediaReciver;
    /**
     * Last code applied by applyStorageType, so 2 or 3 once any code has been applied; it stays 0
     * only if none was, such as when there is no intent.
     */
    private int type = 0;

    // 根据存储方式修改文字颜色和view显示
    private void applyStorageType(int activeStorageType) {
        // Values other than 2 to 5 change nothing, including the field type.
        switch (activeStorageType) {
            case 2: // 内部存储卡
                iv_internalCheck.setVisibility(View.VISIBLE);
                iv_sdcardCheck.setVisibility(View.GONE);
                tv_internalText.setTextColor(getResources().getColor(
                        R.color.st_textcolor_select));
                // When isNightMode is set, the unselected entry takes the night text color
                // instead of the normal one.
                if (BrowserApplication.isNightMode) {
                    tv_sdcardText.setTextColor(getResources().getColor(
                            R.color.tv_night));
                } else {
                    tv_sdcardText.setTextColor(getResources().getColor(
                            R.color.st_textcolor));
                }
                // Recording the code here lets the back handlers report it and lets the media
                // receiver restore it.
                type = 2;
                break;
            case 3: // 外部存储卡
                iv_internalCheck.setVisibility(View.GONE);
                iv_sdcardCheck.setVisibility(View.VISIBLE);
                tv_sdcardText.setTextColor(getResources().getColor(
                        R.color.st_textcolor_select));
                if (BrowserApplication.isNightMode) {
                    tv_internalText.setTextColor(getResources().getColor(
                            R.color.tv_night));
                } else {
                    tv_internalText.setTextColor(getResources().getColor(
                            R.color.st_textcolor));
                }
                type = 3;
                break;
            case 4: // 无外部存储卡
                // Because 4 and 5 first apply 2, they also select internal storage and set type to
                // 2. For example, applyStorageType(4) leaves internal checked, type 2 and the SD
                // row gone.
                applyStorageType(2);
                rl_sdcardLayout.setVisibility(View.GONE);
                break;
            case 5: // 有外部存储卡
                applyStorageType(2);
                rl_sdcardLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.title_title_tv);
        tv_title.setText(getResources().getString(R.string.st_download_set));
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLay);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
    }

    // 注册广播
    private void registerMediaReceiver() {
        // Runs on the main thread, so it can change the row views directly.
        mediaReciver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Mount and scanner events only show the SD row and keep the current selection.
                // The stored preference and tempPath stay as they were.
                if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                        || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                    // The code is saved first because applyStorageType(5) resets type to 2. If the
                    // SD card was selected (3), applying 5 and then 3 shows the row and re-selects
                    // the card.
                    int selected = type;
                    applyStorageType(5);
                    applyStorageType(selected);
                } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                        || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                    // The fallback saves 2 and builds the same tempPath as a click on the internal
                    // row, so the stored choice, the path and the screen agree.
                    applyStorageType(4);
                    PreferenceStore.setDownloadPosition(
                            DownloadPositionActivity.this, 2);
                    AppConstants.tempPath = AppConstants.sdcardPath
                            + AppConstants.appFolderName + File.separator;
                }
            }
        };

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: data URI, and an IntentFilter with no data scheme matches
        // only intents without data, so these actions would not be delivered without this line.
        iFilter.addDataScheme("file");
        // Registered last in onCreate, after the views exist. onDestroy pairs it with
        // unregisterReceiver.
        registerReceiver(mediaReciver, iFilter);
    }

    // 初始化数据
    private void handleIntent() {
        Intent i = getIntent();
        if (null == i) {
            return;
        }

        // A missing extra counts as an SD card being present.
        boolean havesdcard = i.getBooleanExtra("haveSdcard", true);
        // This local shadows the field, which changes only through applyStorageType.
        int type = i.getIntExtra("type", 0);

        if (!havesdcard) {
            applyStorageType(4);
        } else {
            // Applying 5 first shows the SD row with internal selected. The requested code then
            // overrides that, so a missing or unknown type leaves internal storage selected.
            applyStorageType(5);
            applyStorageType(type);
        }
    }

    // 初始化view
    private void initViews() {

        initTitleBar();

        rl_internalLayout = (RelativeLayout) findViewById(R.id.dpa_internal_stor);
        rl_sdcardLayout = (RelativeLayout) findViewById(R.id.dpa_extnl_stor);
        rl_internalLayout.setOnClickListener(this);
        rl_sdcardLayout.setOnClickListener(this);

        iv_internalCheck = (ImageView) findViewById(R.id.dpa_is_current_internal);
        iv_sdcardCheck = (ImageView) findViewById(R.id.dpa_is_current_external);

        tv_internalText = (TextView) findViewById(R.id.dpa_internal);
        tv_sdcardText = (TextView) findViewById(R.id.dpa_external);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Same result as the back row in onClick, so both ways out report the current code.
        i.putExtra("type", type);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dpa_internal_stor:
                applyStorageType(2);
                PreferenceStore.setDownloadPosition(DownloadPositionActivity.this, 2);
                // The toast is shown with a delay of 4000 ms.
                BrowserUtils.showToastDelayed(this, "设置成功！", 4000L);
                AppConstants.tempPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
                break;
            case R.id.dpa_extnl_stor:
                applyStorageType(3);
                BrowserUtils.showToastDelayed(this, "设置成功！", 4000L);
                // The external choice saves 3, and its path is savedResult followed by
                // downloadPath rather than the sdcardPath-based internal path.
                PreferenceStore.setDownloadPosition(DownloadPositionActivity.this, 3);
                AppConstants.tempPath = BrowserApplication.savedResult + AppConstants.downloadPath;
                break;
            case R.id.backLay:
                Intent i = new Intent();
                i.putExtra("type", type);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be looked up before handleIntent and the receiver call applyStorageType,
        // which dereferences the view fields.
        initViews();

        handleIntent();

        registerMediaReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReciver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_position;
    }
}
