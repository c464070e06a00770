/*
 * Lets the user choose which kinds of browsing data to clear and clears them when the clear button
 * is tapped. Four check boxes are backed by selectedFlags, an array of "1"/"0" strings that
 * updateCheckBox both toggles and draws, and which also decides whether the clear button reacts at
 * all. The flags are read from PreferenceStore as a comma-separated string in onCreate and written
 * back in onPause, so choices persist between visits. clearSelectedData runs one clearing step per
 * selected flag, in index order, and a separate switch flips a stored boolean through
 * PreferenceStore.
 */
package com.solsatra.qpbrowser;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.CacheCleaner;
import com.solsatra.qpbrowser.utils.PreferenceStore;

import org.adblockplus.libadblockplus.R;

//清除缓存 操作界面
public class ClearCacheActivity extends RootActivity implements View.OnClickListener {
    //web 数据勾选
    private ImageView webDataCheckBox;
    //历史 记录勾选
    private ImageView historyCheckBox;
    //表单 数据
    private ImageView formDataCheckBox;
    //缓存 勾选
    private ImageView cacheCheckBox;
    //清除按钮
    private RelativeLayout clearButton;
    //数据 操作 工具
    private HistoryDao cacheHelper;
    //开关
    private ImageView syncSwitch;
    //文字 描述
    private TextView clearButtonText;

    //勾选状态
    private ImageView[] checkBoxes;
    //选中状态
    private String[] selectedFlags = {"1", "1", "0", "0"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_title_tv)).setText("清除浏览数据");

        RelativeLayout rlWebData = findViewById(R.id.rl_web_data);
        RelativeLayout rlHistory = findViewById(R.id.rl_history_data);
        RelativeLayout rlFormData = findViewById(R.id.rl_from_data);
        RelativeLayout rlCache = findViewById(R.id.rl_cache_data);
        webDataCheckBox = (ImageView) findViewById(R.id.iv_web_data);
        historyCheckBox = (ImageView) findViewById(R.id.iv_history_data);
        formDataCheckBox = (ImageView) findViewById(R.id.iv_from_data);
        cacheCheckBox = (ImageView) findViewById(R.id.iv_cache_data);
        clearButton = (RelativeLayout) findViewById(R.id.clear_button);
        clearButtonText = (TextView) findViewById(R.id.tv_clear);
        // The array order matches selectedFlags: index 0 web data, 1 history, 2 form data, 3 the
        // cache box.
        checkBoxes = new ImageView[]{webDataCheckBox, historyCheckBox, formDataCheckBox, cacheCheckBox};

        rlWebData.setOnClickListener(this);
        rlHistory.setOnClickListener(this);
        rlFormData.setOnClickListener(this);
        rlCache.setOnClickListener(this);
        //查询 表数据
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Without a database cacheHelper stays null, so clearHistory does nothing and onDestroy
        // skips closing.
        if (db != null) {
            cacheHelper = new HistoryDao(db, this);
        }
        //开关点击
        syncSwitch = (ImageView) findViewById(R.id.sync_switch);
        syncSwitch.setOnClickListener(this);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadSettings, which draws into checkBoxes and syncSwitch.
        initViews();
        loadSettings();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database taken in initViews is released when the screen goes, so every clear can
        // use it.
        if (cacheHelper != null) {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the choices even if the activity is later killed without
        // onDestroy.
        saveSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_button:
                clearSelectedData();
                break;

            case R.id.backLay:
                finish();
                break;

            case R.id.rl_web_data: {
                // Clicks pass "0", which makes updateCheckBox toggle the box and then refresh the
                // clear button.
                updateCheckBox(webDataCheckBox, 0, "0");
            }
            break;

            case R.id.rl_history_data: {
                updateCheckBox(historyCheckBox, 1, "0");
            }
            break;

            case R.id.rl_from_data: {
                updateCheckBox(formDataCheckBox, 2, "0");
            }
            break;
            case R.id.rl_cache_data: {
                updateCheckBox(cacheCheckBox, 3, "0");
            }
            break;

            case R.id.sync_switch: {
                toggleSyncSetting();
            }
            break;

            default:
                break;

        }
    }

    /**
     * With state "0" the flag flips: "0" becomes "1" and any other value becomes "0". With state
     * "1" the stored flag is only redrawn, "1" staying checked and any other value set to "0".
     */
    private void updateCheckBox(ImageView checkBox, int toggleIndex, String state) {
        if (state.equals(selectedFlags[toggleIndex])) {
            checkBox.setBackgroundResource(R.drawable.ic_clear_cache_green_shoose);
            selectedFlags[toggleIndex] = "1";
        } else {
            checkBox.setBackgroundResource(R.drawable.ic_clear_cache_green_shoose_blank);
            selectedFlags[toggleIndex] = "0";
        }
        // Because && binds tighter than ||, a click always refreshes the button, but loadSettings
        // does so only at the last index, after every box is drawn.
        if (state.equals("0") || state.equals("1") && (toggleIndex == selectedFlags.length - 1)) {

            // The first "1" enables the button and stops the scan; the disabled look is applied
            // only when the scan reaches the last index still on "0". For {"0","0","1","0"} it
            // stops at index 2 and enables.
            for (int i = 0; i < selectedFlags.length; i++) {
                if ("1".equals(selectedFlags[i])) {
                    clearButtonText.setTextColor(Color.parseColor("#ff5050"));
                    if (BrowserApplication.isNightMode) {
                        clearButton.setBackgroundResource(R.drawable.popupwindow_selector_night);
                    } else {
                        clearButton.setBackgroundResource(R.drawable.popupwindow_selector);
                    }
                    clearButton.setOnClickListener(this);
                    break;
                } else if ("0".equals(selectedFlags[i])) {
                    if (i == selectedFlags.length - 1) {
                        clearButtonText.setTextColor(Color.parseColor("#7d6b6b"));
                        clearButton.setBackgroundColor(Color.parseColor("#e8e8e8"));
                        // Removing the listener makes the button inert; it is set again only when
                        // a flag returns to "1".
                        clearButton.setOnClickListener(null);
                    }
                }
            }
        }

    }

    private void clearSelectedData() {
        if ("1".equals(selectedFlags[0])) {
            clearWebData();
        }
        if ("1".equals(selectedFlags[1])) {
            clearHistory();
        }
        if ("1".equals(selectedFlags[2])) {
            clearFormData();
        }
        // The fourth flag runs clearCookies, which clears the stored domain login info.
        if ("1".equals(selectedFlags[3])) {
            clearCookies();
        }
        // Each step logs its own exceptions, so this toast appears even when one of them failed.
        Toast.makeText(this, "清除成功", Toast.LENGTH_LONG).show();
    }

    private void clearCookies() {
        try {
            PreferenceStore.clearDomainLoginInfo(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearWebData() {
        try {
            // Removes web storage data, asks the navigation listener to clear the WebView cache,
            // then clears the app cache; an exception skips the remaining steps and is only
            // logged.
            WebStorage.getInstance().deleteAllData();
            BrowserCallbacks.getInstance().getNavigationListener().clearWebViewCache();
            CacheCleaner.clearCache(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearFormData() {
        try {

            BrowserCallbacks.getInstance().getNavigationListener().clearFormData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //清除 历史 记录
    private void clearHistory() {
        if (cacheHelper != null) {
            // Deletes history records of type 1 through HistoryDao.
            cacheHelper.deleteByType(1);
        }
    }

    //获取 勾选记录
    private void loadSettings() {
        String clearType = PreferenceStore.getClearCacheType(this);
        // An empty stored value keeps the defaults {"1","1","0","0"}.
        if (!clearType.isEmpty()) {
            // A five-character value holds three flags, such as "1,0,1"; appending ",0" gives
            // "1,0,1,0" so each of the four boxes has a flag.
            String data = clearType.length() == 5 ? clearType + ",0" : clearType;
            selectedFlags = data.split(",");
        }
        for (int i = 0; i < selectedFlags.length; i++) {
            // State "1" draws each stored flag without toggling it.
            updateCheckBox(checkBoxes[i], i, "1");
        }
        // The switch icon reflects the stored boolean.
        setSwitchIcon(syncSwitch, PreferenceStore.isNoNoticeSetting(this));
    }

    //保存 勾选记录
    private void saveSettings() {
        String str = "";
        for (String selectedFlag : selectedFlags) {
            // Any value other than "0" is written as "1", so {"1","0","1","1"} becomes "1,0,1,1,"
            // before the trailing comma is cut.
            if ("0".equals(selectedFlag)) {
                str += "0,";
            } else {
                str += "1,";
            }
        }
        str = str.substring(0, str.length() - 1);

        PreferenceStore.setClearCacheType(this, str);
    }

    private void setSwitchIcon(ImageView syncSwitch, boolean status) {
        if (syncSwitch != null) {
            syncSwitch.setImageResource(status ? R.drawable.switch_open : R.drawable.switch_close);
        }
    }

    //切换 提示 开关
    private void toggleSyncSetting() {
        // The icon is drawn from a fresh read, so it shows what was actually stored.
        PreferenceStore.setNoNoticeSetting(this, !PreferenceStore.isNoNoticeSetting(this));
        setSwitchIcon(syncSwitch, PreferenceStore.isNoNoticeSetting(this));
    }

}
