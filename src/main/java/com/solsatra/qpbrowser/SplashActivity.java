/*
 * Runs the launch sequence before the browser opens. On first run a privacy agreement comes first,
 * then storage and phone permission requests, then initApp, which sets storage paths, opens the
 * databases and configures sharing and launch counters. checkServerConfig either trusts a stored
 * review flag for this version or asks the server. Every outcome, including network and parse
 * errors, ends in loadLaunchParams, which may show a pending captcha before startMainActivity
 * opens the browser. context, appEnabled and versionName are shared across these steps, and
 * context is set in onCreate before any of them run.
 */
package com.solsatra.qpbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import app.database.DatabaseHelper;
import app.download.AppPaths;

import com.tormetra.publiccode.cache.CacheDao;
import com.tormetra.publiccode.cache.CacheDatabaseHelper;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.database.BookDatabaseFactory;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.view.PrivacyProtocolHelper;
import com.qq.e.R;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.utils.AppConfigUtils;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BookmarkSync;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.ShortcutHelper;
import com.solsatra.qpbrowser.view.dialog.PermissionDialog;
import com.solsatra.qpbrowser.webViewVideo.storage.ConfigurationHelper;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Splash screen that prepares the app and transitions to the main
 * activity.
 */
public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate before any step reads it.
     */
    private Context context;
    /**
     * True when the stored review flag for this version is "1" or when the server reports state 1.
     */
    private boolean appEnabled;
    /**
     * Filled by checkServerConfig and used as the key of the stored review flag; stays empty if
     * the package lookup fails.
     */
    private String versionName = "";            //当前版本号名

    private void requestStoragePermission() {
        // Request code 5000 is for the initial permission set; the rationale dialog reuses the
        // same code and set.
        EasyPermissions.requestPermissions(this, "", 5000, Permissions.initialPermissions);
    }

    private void checkPermissionsAndProceed(boolean determine) {
        // From Android M, runtime permissions apply; below it both states are stored as granted
        // (1) and the app proceeds. A group counts as settled when granted or when a stored answer
        // exists, so a user who denied earlier (state 2) is not asked again. With determine true,
        // a rationale dialog comes before the request. Example: storage answered, phone never
        // asked, determine true, so the rationale dialog opens for the phone set with code 5001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(Permissions.storagePermissions) && hasPermissions(Permissions.phonePermissions)) {
                proceed();
            } else if (!hasPermissions(Permissions.storagePermissions)) {
                if (determine) {
                    showPermissionRationale(true);
                } else {
                    requestStoragePermission();
                }
            } else if (determine) {
                showPermissionRationale(false);
            } else {
                requestPhonePermission();
            }
        } else {
            ConfigPrefs.setStoragePermission(this, 1);
            ConfigPrefs.setPhonePermissionState(this, 1);
            proceed();
        }
    }

    private void requestPhonePermission() {
        // Request code 5001 is for the phone permission set.
        EasyPermissions.requestPermissions(this, "", 5001, Permissions.phonePermissions);
    }

    private void proceed() {
        initApp();
    }

    private void startMainActivity() {
        // Records whether storage is granted and forwards the url extra only when it is non-empty.
        // appInitialized is set before the browser starts, which happens with no transition, and
        // finishing removes the splash from the back stack.
        PreferenceStore.setHasPermission(this, EasyPermissions.hasPermissions(this, Permissions.storagePermissions));
        Intent intent = getIntent();
        Intent targetIntent = new Intent(this, BrowserActivity.class);
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                targetIntent.putExtra("url", url);
            }
        }
        AppConstants.appInitialized = true;
        startActivity(targetIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void initApp() {
        //设置存储目录
        initStorage();
        // The run count grows on every init, and a start count below 1 marks the user as new.
        ConfigPrefs.addAppRunNumber(this);
        if (ServerConfig.getInstance().getStartCount() < 1) {
            PreferenceStore.setNewUser(this, true);
        }

        AppConfigUtils.fetchRemoteConfig(this);

        ServerConfig.getInstance().restoreSettings();
        ServerConfig.getInstance().initDefaults();
        ServerConfig.getInstance().refresh();

        //默认全屏
        BrowserApplication.isFullscreen = PreferenceStore.isFullscreen(this);

        //记录启动情况
        recordLaunch();

        FictionConfig.resetConfig(this);

        // The server check is the last step before leaving the splash.
        checkServerConfig();
    }

    //弹出协议弹框
    private void checkNetworkAndPrivacy() {
        // The agreement is stored, so the dialog shows only until accepted. The first run then
        // requests permissions directly, while later runs go through the rationale dialog;
        // refusing closes the splash.
        if (!ConfigPrefs.isPrivateStartCounts(this)) {
            PrivacyProtocolHelper.showPrivacyDialog(this, new PrivacyProtocolHelper.PrivacyProtocolListener() {
                @Override
                public void onAgree() {
                    ConfigPrefs.setPrivateStartCounts(SplashActivity.this, true);
                    checkPermissionsAndProceed(false);
                }

                @Override
                public void onRefuse() {
                    finish();
                }
            });
        } else {
            checkPermissionsAndProceed(true);
        }
    }

    private void initStorage() {
        boolean permission = EasyPermissions.hasPermissions(this, Permissions.storagePermissions);
        // A stored denial (2) or a missing grant puts every path in the app-specific external
        // files directory; otherwise the paths sit on the external storage root. The app and
        // download directories share one folder under the chosen root.
        if (ConfigPrefs.getStoragePermission(this) == 2 || !permission) {
            AppPaths.storageRoot = getExternalFilesDir("") + File.separator;
            AppConstants.sdcardPath = getExternalFilesDir("") + File.separator;
            AppConstants.packageNameKey = "packagename";
            AppConstants.appDirPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
            AppConstants.downloadDirPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
            AppConstants.tempImagePath = getExternalFilesDir("") + File.separator + "temp.png";
        } else {
            AppPaths.storageRoot = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator;
            AppConstants.sdcardPath = Environment.getExternalStorageDirectory() + File.separator;
            AppConstants.packageNameKey = context.getPackageName();
            AppConstants.appDirPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
            AppConstants.downloadDirPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
            AppConstants.tempImagePath = Environment.getExternalStorageDirectory() + File.separator + "temp.png";
        }

        BrowserUtils.initDirectories(this);

        //封装数据库
        BrowserUtils.initAppConfig(this);
        // Database helpers are set up after the paths are chosen, and the book and cache databases
        // also receive the storage permission result.
        DatabaseHelper.prepareDirs();
        RecordDbHelper.refreshDbPath();
        app.database.DatabaseManager.init(new DatabaseHelper(this));
        DatabaseManager.init(new RecordDbHelper(this));
        VideoDbManager.init(new ConfigurationHelper(this));
        BookDatabaseHelper.init(BookDatabaseFactory.create(this, permission));
        CacheDatabaseHelper cacheDatabaseHelper = CacheDatabaseHelper.getInstanceInDir(this, permission);
        com.tormetra.publiccode.cache.DatabaseManager.initialize(cacheDatabaseHelper);

        CaptchaManager.initDeviceId(this);

        initSdks();
    }

    private boolean hasPermissions(String[] permissions) {
        // Groups are told apart by reference: only the storagePermissions array itself takes the
        // storage branch, and any other array is checked against the stored phone state. A
        // non-zero stored state, granted or denied, counts as true.
        if (permissions == Permissions.storagePermissions) {
            if (EasyPermissions.hasPermissions(context, permissions) || ConfigPrefs.getStoragePermission(context) != 0) {
                return true;
            }
        } else {
            if (EasyPermissions.hasPermissions(context, permissions) || ConfigPrefs.getPhonePermissionState(context) != 0) {
                return true;
            }
        }
        return false;
    }

    private void loadLaunchParams() {
        try {
            CacheDao cacheDao = CaptchaManager.getDao(this);
            if (cacheDao != null) {
                // Exactly three ints are treated as an unfinished verification and shown as a
                // captcha before moving on. Any other result, a missing dao or an exception goes
                // straight to the main activity.
                int[] results = cacheDao.getUncompleteVerify();
                if (results != null && results.length == 3) {
                    CaptchaManager.showCaptchaDialog(this, results[0], results[1], results[2], this::onSettingsLoaded);
                } else {
                    startMainActivity();
                }
            } else {
                startMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            startMainActivity();
        }
    }

    private void onSettingsLoaded(String json) {
        // The json passed back by the captcha callback is not used.
        startMainActivity();
    }

    private void saveUrlSettings(HistoryDao historyDao, String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Without a url key nothing changes. Otherwise the stored suggestions are cleared
            // before the title and url arrays are inserted, and the md5 is saved so the next
            // request from loadAppSettings sends it.
            if (jsonObj.has("url")) {
                historyDao.clearSuggestions();
                historyDao.insertSuggestions(jsonObj.optJSONArray("title"), jsonObj.optJSONArray("url"));
                PreferenceStore.setSugMd5(context, jsonObj.optString("md5"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseConfig(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // blackdevice 1 sets the flag, and a missing or other value clears it; state 1 enables
            // the app.
            ConfigPrefs.setWyBlack(this, jsonObj.optInt("blackdevice", 0) == 1);
            appEnabled = jsonObj.optInt("state", 0) == 1;

            // Navigation starts before the remaining keys are handled, so those are written while
            // the main activity is launching. A failed parse still continues through the catch.
            loadLaunchParams();

            if (appEnabled) {
                // Storing the review flag for this version makes later launches skip the server
                // request.
                PreferenceStore.setReviewed(this, versionName);
            }
            if (jsonObj.has("location")) {
                PreferenceStore.setCurrentCity(this, jsonObj.getString("location"));
            }
            if (jsonObj.has("initsttsdk")) {
                BrowserApplication.isAdEnabled = true;
                ConfigPrefs.markSttsdkInited(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadLaunchParams();
        }
    }

    private void onConfigError(String error) {
        // A failed request still continues the launch.
        loadLaunchParams();
    }

    private void loadAppSettings() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // With no database, the suggestion update is skipped.
        if (db == null) {
            return;
        }
        final HistoryDao historyDao = new HistoryDao(db, context);
        // Sends the md5 saved with the last suggestions.
        String url = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=40&md5=" + PreferenceStore.getSugMd5(context);
        HttpClient.get(context, url, json -> saveUrlSettings(historyDao, json));
    }

    private void initSdks() {
        File appDir = new File(AppConstants.appDirPath);
        // Creates the app folder if it does not exist yet.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        new ShortcutHelper(context).createShortcut(getString(R.string.app_name));
        // Registers the sharing platforms' keys from string resources, then configures the share
        // SDK.
        com.umeng.socialize.PlatformConfig.setWeixin(getString(org.adblockplus.libadblockplus.R.string.weixin_appid), getString(R.string.weixin_secret));
        PlatformConfig.setQQZone(getString(R.string.qq_appid), getString(R.string.qq_appkey));
        UMShareAPI.get(context);

        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        config.isOpenShareEditActivity(true);
        config.setSinaAuthType(1);
        UMShareAPI.get(context).setShareConfig(config);

        // A logged-in user (login type non-zero) whose data is not yet posted gets a bookmark sync
        // request.
        if (PreferenceStore.getUserLoginType(context) != 0 && !PreferenceStore.isUserPosted(context)) {
            BookmarkSync.getInstance().requestSync(1, null, null, 0);
        }
        loadAppSettings();
    }

    /**
     * 记录每次的启动情况
     */
    private void recordLaunch() {
        // The counter increments when isWithinTimeRange accepts the stored last launch time and
        // resets to 1 otherwise. "0" means no earlier launch. The time is then stored as
        // yyyy-MM-dd HH:mm:ss.
        Date date = new Date();
        boolean isInRecord;
        String lastLoadDate = PreferenceStore.getRunDate(this);
        if (lastLoadDate.equals("0")) {
            isInRecord = false;
        } else {
            isInRecord = BrowserUtils.isWithinTimeRange(date, lastLoadDate);
        }

        if (isInRecord) {
            PreferenceStore.setRunNumNight(this, PreferenceStore.getRunNumNight(this) + 1);
        } else {
            PreferenceStore.setRunNumNight(this, 1);
        }

        // This string is what isWithinTimeRange compares against on the next launch.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = df.format(date);
        PreferenceStore.setRunDate(this, now);
    }

    private void showPermissionRationale(boolean determine) {
        try {
            PermissionDialog.PermissionCallback permissionCallback = new PermissionDialog.PermissionCallback() {
                @Override
                public void onConfirm() {
                    // Here determine chooses the group: true requests the initial set with code
                    // 5000, and false requests the phone set with 5001. Deny and cancel leave the
                    // splash as it is, and the dialog cannot be dismissed by touch or back.
                    EasyPermissions.requestPermissions(SplashActivity.this, "", determine ? 5000 : 5001, determine ? Permissions.initialPermissions : Permissions.phonePermissions);
                }

                @Override
                public void onDeny() {

                }

                @Override
                public void onCancel() {

                }
            };
            final PermissionDialog dialog = new PermissionDialog(this, permissionCallback, 0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setCancelable(false);
            String desc = "为了节省流量把网页、视频文件存储到本地";
            dialog.setMessage(desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkServerConfig() {
        String packageName = getPackageName();
        try {
            // A lookup failure keeps the empty version name.
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        // Reads the stored review flag for this version into appEnabled; "1" skips the server and
        // goes straight on.
        if (!(appEnabled = PreferenceStore.isReviewed(this, versionName).equals("1"))) {
            try {
                String umChannel = DeviceUtils.getUmengChannel(this);
                String configParams = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=5&PackageName="
                        + packageName + "&Version=" + versionName + "&Channel=" + umChannel
                        + "&device=" + DeviceUtils.getDeviceId2(this);
                // Location is requested only while the start count is at most 1; for example, 1
                // adds getlocation=1 and 2 does not.
                configParams += ServerConfig.getInstance().getStartCount() > 1 ? "" : "&getlocation=1";
                // Success goes to parseConfig and failure to onConfigError, and both end in
                // loadLaunchParams.
                HttpClient.getAsync(this, configParams, s -> parseConfig(s), s -> onConfigError(s));
            } catch (Exception e) {
                e.printStackTrace();
                loadLaunchParams();
            }

        } else {
            loadLaunchParams();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        String perm = perms.size() + "个";
        // Each group is marked denied (2) when its first permission is in the list. The launch
        // then proceeds anyway, and the stored denial steers initStorage to app-specific storage.
        for (int i = 0; i < perms.size(); i++) {
            if (perms.get(i).equals(Permissions.storagePermissions[0])) {
                perm = perms.get(i);
                ConfigPrefs.setStoragePermission(this, 2);
            }
            if (perms.get(i).equals(Permissions.phonePermissions[0])) {
                perm = perms.get(i);
                ConfigPrefs.setPhonePermissionState(this, 2);
            }
        }
        proceed();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        String perm = perms.size() + "个";
        for (int i = 0; i < perms.size(); i++) {
            // Each group is marked granted (1) when its first permission is in the list.
            if (perms.get(i).equals(Permissions.storagePermissions[0])) {
                perm = perms.get(i);
                ConfigPrefs.setStoragePermission(this, 1);
            }
            if (perms.get(i).equals(Permissions.phonePermissions[0])) {
                perm = perms.get(i);
                ConfigPrefs.setPhonePermissionState(this, 1);
            }
        }

        // Proceeds only when three permissions came back granted or the first is a location
        // permission; other grants do not proceed from here.
        if (perms.size() == 3 || perms.get(0).equals(Permissions.LOCATION_PERMISSIONS[0]) || perms.get(0).equals(Permissions.LOCATION_PERMISSIONS[1])) {
            proceed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another activity repeats the permission check without the rationale
        // dialog.
        checkPermissionsAndProceed(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the splash is not the root of its task, it closes at once and skips the launch
        // sequence.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        context = this;
        BrowserApplication.launchMode = 0;
        setContentView(R.layout.activity_splash);
        checkNetworkAndPrivacy();

        HomeFragment.showSplash = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed, so the launch sequence cannot be left by a key press.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
