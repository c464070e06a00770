/*
 * Sets up process-wide state for the browser. onCreate records the application context and
 * singleton, and in any process other than the main one it stops there. In the main process it
 * sets up image loading, the record database helper, the location client, the download manager,
 * and the cookie and icon stores. It also registers two local broadcast receivers, picks the
 * download temp path, installs the activity lifecycle callbacks and, only if a preference allows
 * it, starts the ad SDKs and the Adblock Plus engine. Public static fields serve as globals shared
 * with activities. labelRefreshHandler merges the pending labelItems into the label table and then
 * broadcasts a refresh.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.baidu.location.LocationClient;
import com.garralia.sdk.interfaces.STTSDK;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.report.DataReporter;
import com.tormetra.publiccode.util.AdHitReporter;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qq.e.comm.managers.GDTADManager;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.adblockplus.libadblockplus.R;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import pub.devrel.easypermissions.EasyPermissions;

public class BrowserApplication extends Application {
    /**
     * Assigned in onCreate before the main-process check, so getInstance returns null until
     * onCreate runs and non-null after it in every process.
     */
    private static BrowserApplication instance;
    public static boolean isOnHomePage = true;
    public static Context appContext;
    /**
     * Holds the create times of labelItems, rebuilt each time message 100 is handled, and compared
     * in order against the create times already stored in the label table.
     */
    private static List<String> labelList = new ArrayList<String>();
    public static DownloadManager downloadManager;
    public static int launchMode = 2;
    public static boolean isFullscreenActive;
    public static boolean isFullscreenSuspended;
    public static boolean isFullscreen;
    /**
     * The "count" value from StorageUtil.getStorageInfo; zero makes onCreate force download
     * position 2 and the sdcard-based temp path.
     */
    public static float savedCount;
    public static boolean refreshPending = false;
    public static AdblockEngineProvider adblockEngineProvider;
    public static String[] colorPalette = {"#f64747", "#f6ba47","#4bb466","#36b7aa","#46a3dc","#7b59a3"};

    public static LocationClient locationClient = null;
    /**
     * The "result" string from the same storage bundle; it becomes the temp path prefix when the
     * download position is 3.
     */
    public static String savedResult = "";
    public static boolean isNightMode = false;
    public static boolean isLocationEnabled = false;
    public static boolean isAdEnabled = false;
    /**
     * Whether the script screen's header takes its blue save text and alternate add icon.
     */
    public static boolean alternateTheme = false;
    
    public BrowserActivity browserActivity;

    /**
     * Scans the running app processes linearly for a matching pid and returns "" when none
     * matches, which isMainProcess treats as the main process.
     */
    private String getProcessName(int pid)
    {
        ActivityManager am = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info   : l)
        {
            if (info.pid == pid)
                return info.processName;
        }
        return "";
    }

    /**
     * Runs for each engine the provider creates. It replaces the engine's subscriptions with two
     * lists, one named after this package and one shared list, then switches the engine on even
     * though the provider is built with setDisabledByDefault. It calls getInstance, so it depends
     * on onCreate having set the singleton first.
     */
    public static final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = engine -> {
        List<String> list = new ArrayList<>();
        list.add("https://abp.filters.example/"+getInstance().getPackageName()+".txt");
        list.add("https://abp.filters.example/white.txt");
        engine.setSubscriptions(list);
        engine.setEnabled(true);
    };

    public static final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = new AdblockEngineProvider.EngineDisposedListener(){
        @Override
        public void onAdblockEngineDisposed() {
            // empty now
        }
    };

    private Activity currentActivity = null;

    public static BrowserApplication getInstance() {
        return instance;
    }

    /**
     * Starts the ad helpers first and STTSDK only when ConfigPrefs reports it as inited. After
     * that it builds the Adblock Plus provider, only on API 21 or later and only when
     * AdblockHelper is not yet initialised, so repeated calls do not build a second provider.
     */
    private void initAdblock() {
        AdSdkHelper.init(this);

        GDTADManager.getInstance().initWith(this, getString(R.string.gdt_appid));

        if(ConfigPrefs.isSttsdkInited(this)){
            STTSDK.init(this);
        }

        //Only set up Adblock Plus library once
        if (Build.VERSION.SDK_INT >= 21 && !AdblockHelper.get().isInit()) {
            final String basePath = getDir("adblock", Context.MODE_PRIVATE).getAbsolutePath();
            final String preloadedPreferenceName = "ADBLOCK_PRELOAD";
            final String preferenceName = "ADBLOCK";
            // Left empty, so no subscriptions are preloaded from bundled resources; filter lists
            // come only from engineCreatedListener.
            HashMap<String, Integer> urls = new HashMap<>();

            adblockEngineProvider = AdblockHelper.get().init(this, basePath, preferenceName)
                    .preloadSubscriptions(preloadedPreferenceName, urls)
                    .addEngineCreatedListener(engineCreatedListener)
                    .addEngineDisposedListener(engineDisposedListener)
                    .setDisabledByDefault()
                    .getProvider();

            // Takes a reference on the provider so the engine is created and kept;
            // engineCreatedListener then configures it.
            adblockEngineProvider.retain(true);
        }
    }

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Splash and user-agreement screens are exempt. Any other activity created while
                // PreferenceStore.hasPermission is true but storage permissions are not granted
                // ends the whole process with System.exit(0).
                if (!(activity instanceof SplashActivity) && !(activity instanceof UserAgreementActivity)) {
                    if (PreferenceStore.hasPermission(activity)) {
                        if (!EasyPermissions.hasPermissions(activity, Permissions.storagePermissions)) {
                            System.exit(0);
                        }
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts activities started but not yet stopped. For example, A starts (1), B
                // starts (2) and A stops (1), so no background work runs; when B stops (0), the
                // background block runs.
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Holds the last resumed activity, which is not cleared on pause but is cleared on destroy.
                currentActivity = activity;
                // appState is 0 until the app first goes to the background, 1 while it is in the
                // background, and 2 once any activity resumes after that; a first launch that
                // never leaves the foreground stays at 0.
                if (appState == 1) {
                    appState = 2;
                }
                String result = "app进入到前台" + "_" + appState;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // Runs only when the last started activity stops, meaning no activity of this app
                // is visible. The stopping activity is used as the context for the pause time and
                // the uploads.
                if (startedActivityCount == 0) {
                    //App退到后台
                    AdHitReporter.getInstance(getInstance()).reportAdHits(activity.getPackageName());
                    PreferenceStore.setPauseTime(activity);

                    appState = 1;
                    String result = "app退出到后台" + "_" + appState;
                    DataReporter.upload(activity);
                    MyCompanyDataReportUtil.trackShow(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the field only if the destroyed activity is still the current one, so a
                // newer resumed activity is not dropped.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * Handler created with no looper argument, so it handles messages on the looper of the thread
     * that initialises this class. Callers post message 100 after filling labelItems.
     */
    @SuppressLint("HandlerLeak")
    public static Handler labelRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // With no open database, nothing happens: the restore flag stays set and no refresh
            // broadcast is sent.
            if (db != null) {
                HistoryDao historyDao = new HistoryDao(db, getInstance());
                // Only what == 100 is handled. Each insert path parses getSortIndex with
                // Integer.parseInt, so a non-numeric sort index throws out of handleMessage before
                // the restore flag is cleared.
                if (msg.what == 100) {
                    labelList.clear();
                    // 书签缓存
                    for (int i = 0; i < labelItems.size(); i++) {
                        labelList.add(labelItems.get(i).getCreateTime());
                    }
                    //如果是恢复书签，清除原来的书签，再添加恢复的书签
                    if (PreferenceStore.isRestoreLabels(appContext)) {
                        historyDao.deleteAllLabels();
                        for (int index = 0; index < labelItems.size(); index++) {
                            PageInfoEntity pageInfoItem = new PageInfoEntity();
                            pageInfoItem.setModifyTime(labelItems.get(index).getModifyTime());
                            pageInfoItem.setTitle(labelItems.get(index).getTitle());
                            pageInfoItem.setUrl(labelItems.get(index).getUrl());
                            pageInfoItem.setCreateTime(labelItems.get(index).getCreateTime());
                            pageInfoItem.setImage(labelItems.get(index).getIcon());
                            pageInfoItem.setSortIndex(Integer.parseInt(labelItems.get(index).getSortIndex()));
                            historyDao.insertLabel(pageInfoItem);
                        }
                    } else {
                        // 比较缓存的书签和数据库中书签的创建时间
                        if (labelList.size() > 0) {
                            List<String> timeList = new ArrayList<String>();
                            PageInfoEntity pageItem = null;
                            ArrayList<PageInfoEntity> list = historyDao.queryAllLabels();
                            for (int i = 0; i < list.size(); i++) {
                                pageItem = list.get(i);
                                if (pageItem.getCreateTime() != null) {
                                    timeList.add(pageItem.getCreateTime());
                                } else {
                                    timeList.add("0");
                                }
                            }
                            // List equality needs the same create times in the same order, with
                            // null stored times counted as "0". Pending ["1","2"] against table
                            // ["1","2"] deletes and reinserts every label; against ["2","1"] or
                            // ["1"] it takes the saveLabel path below.
                            if (labelList.equals(timeList)) {
                                // 内容完全相同
                                historyDao.deleteAllLabels();
                                for (int index = 0; index < labelItems.size(); index++) {
                                    PageInfoEntity pageInfoEntity1 = new PageInfoEntity();
                                    pageInfoEntity1.setModifyTime(labelItems.get(index).getModifyTime());
                                    pageInfoEntity1.setTitle(labelItems.get(index).getTitle());
                                    pageInfoEntity1.setUrl(labelItems.get(index).getUrl());
                                    pageInfoEntity1.setCreateTime(labelItems.get(index).getCreateTime());
                                    pageInfoEntity1.setImage(labelItems.get(index).getIcon());
                                    pageInfoEntity1.setSortIndex(Integer.parseInt(labelItems.get(index).getSortIndex()));
                                    historyDao.insertLabel(pageInfoEntity1);
                                }
                            } else {
                                // An empty table takes every pending label as a fresh insert.
                                if (timeList.size() == 0) {
                                    // 数据库中没有书签
                                    for (int index = 0; index < labelItems.size(); index++) {
                                        PageInfoEntity pageInfoEntity1 = new PageInfoEntity();
                                        pageInfoEntity1.setModifyTime(labelItems.get(index).getModifyTime());
                                        pageInfoEntity1.setTitle(labelItems.get(index).getTitle());
                                        pageInfoEntity1.setUrl(labelItems.get(index).getUrl());
                                        pageInfoEntity1.setCreateTime(labelItems.get(index).getCreateTime());
                                        pageInfoEntity1.setImage(labelItems.get(index).getIcon());
                                        pageInfoEntity1.setSortIndex(Integer.parseInt(labelItems.get(index).getSortIndex()));
                                        historyDao.insertLabel(pageInfoEntity1);
                                    }
                                } else {
                                    // 局部部分相同
                                    for (int index = 0; index < labelItems.size(); index++) {
                                        // The table and the pending list differ but both are
                                        // non-empty, so each pending label goes through saveLabel
                                        // with its modify time, title, url, create time and sort
                                        // index.
                                        String time = labelItems.get(index).getModifyTime();
                                        historyDao.saveLabel(labelItems.get(index).getTitle(), time, labelItems.get(index).getUrl(), labelItems.get(index).getCreateTime(), Integer.parseInt(labelItems.get(index).getSortIndex()));
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every branch of message 100. labelItems itself is not cleared
                    // here, so its contents remain for the next message.
                    PreferenceStore.setRestoreLabels(appContext, false);
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction("com.tormetra.label.refresh.jia");
                    appContext.sendBroadcast(serviceIntent);// 通知刷新数据
                }
            }
        }
    };

    /**
     * Reads only the first line of /proc/meminfo, splits it on whitespace and returns the second
     * token. For example, "MemTotal:  1882572 kB" gives 1882572. An IOException gives 1000000; a
     * non-numeric token throws NumberFormatException, which is not caught here.
     */
    public long getTotalMemory() {
        String str1 = "/proc/meminfo";
        String str2 = "";
        try {
            FileReader fileReader = new FileReader(str1);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            str2 = bufferedReader.readLine();
            bufferedReader.close();

            String[] arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                return Integer.valueOf(arrayOfString[1]).intValue();
            }
        } catch (IOException e) {
            return 1000000;
        }
        return 1000000;
    }

    /**
     * Compares the package name with this process's name, ignoring case. An empty name or any
     * exception during the lookup counts as the main process, so full initialisation still runs.
     */
    private boolean isMainProcess() {
        try {
            @SuppressLint("MissingPermission") String processName = getProcessName(android.os.Process.myPid());
            if (TextUtils.isEmpty(processName)) {
                return true;
            }
            return appContext.getPackageName().equalsIgnoreCase(processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Must run before ImageLoader is used. onCreate calls it only in the main process. LIFO order
     * loads the most recently requested images first, and the memory cache keeps one size per
     * image.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(5);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(5 * 1024 * 1024); // 5 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.memoryCacheSize(2 * 1024 * 1024); // 2 Mb
        config.writeDebugLogs();

        ImageLoaderConfiguration conf = config.build();

        ImageLoader.getInstance().init(conf);


    }

    /**
     * Registered for "MY_NEW_LIFEFORM" through LocalBroadcastManager. It shows the file dialog
     * only when the last resumed activity is a DownloadManagerActivity or BrowserActivity;
     * otherwise the broadcast is dropped. filetype defaults to 0 when absent.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            if (currentActivity != null &&
                    ((currentActivity instanceof DownloadManagerActivity) || (currentActivity instanceof BrowserActivity))) {
                String filename = intent.getStringExtra("filename");
                String filepath = intent.getStringExtra("filepath");
                int filetype = intent.getIntExtra("filetype", 0);
                DeviceUtils.showDialog(currentActivity, filename, filepath, filetype);
            }


        }
    }

    /**
     * 用浏览器打开广播中给出的本地文件
     */
    public class AdBroadCastfileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filepath = intent.getStringExtra("filepath");
            if (TextUtils.isEmpty(filepath)) {
                return;
            }
            Intent fileIntent = new Intent(context, BrowserActivity.class);
            fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String _url = "file://" + filepath;
            fileIntent.putExtra("url", _url);
            fileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            DeviceUtils.startActivitySafely(context, fileIntent);
        }
    }

    /**
     * Case-sensitive substring test on the model: "MI 4LTE" matches, "Redmi Note" does not.
     */
    private boolean isMiui() {
        String model = BrowserUtils.getDeviceModel();
        if (model.contains("MI")) {
            return true;
        }
        return false;
    }


    public static int appState = 0;

    // 待写入数据库的书签
    public static List<SiteEntry> labelItems = new ArrayList<SiteEntry>();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded by the
        // time onCreate runs.
        MultiDex.install(this);
    }

    int startedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        // Loading the class here runs its static initialisation on this thread. A failure is
        // swallowed, and the same holds for HistoryView below.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        try {
            Class.forName("com.solsatra.qpbrowser.view.HistoryView");
        } catch (Throwable ignored) {
        }

        BrowserApplication.instance = this;

        // Other processes stop here: no receivers, lifecycle callbacks, database helper or ad
        // setup are created in them.
        if (!isMainProcess()) {
            return;
        }
        initImageLoader(BrowserApplication.this);
        RecordDbHelper mDatabaseHelper = new RecordDbHelper(BrowserApplication.this);
        locationClient = new LocationClient(this);

        downloadManager = (DownloadManager) appContext.getSystemService(DOWNLOAD_SERVICE);
        CookieSyncManager.createInstance(appContext);
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

        String release = Build.VERSION.RELEASE;
        int sdkVer = BrowserUtils.getSdkVersion();
        // Compares the getTotalMemory value with 850000 and checks Android releases 4.4.2 and
        // 4.4.4 (the latter only with an "MI" model) and SDK 15 or lower. Any match sets the
        // version flag to false; nothing here sets it back to true.
        if (getTotalMemory() < 850000 || release.equals("4.4.2") || (release.equals("4.4.4") && isMiui()) || sdkVer <= 15) {
            PreferenceStore.setVersionFlag(appContext, false);
        }

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MY_NEW_LIFEFORM");

        IntentFilter btnFilter = new IntentFilter();
        btnFilter.addAction("open_Html_Js");
        // Both receivers use LocalBroadcastManager, so only broadcasts sent inside this process
        // reach them. They are never unregistered and live as long as the process.
        LocalBroadcastManager.getInstance(this).registerReceiver(new AdBroadCastfileReceiver(), btnFilter);


        LocalBroadcastManager.getInstance(this).registerReceiver(new LocalReceiver(), intentFilter);
        StorageUtil storageUtil = new StorageUtil(this);
        Bundle bundle = storageUtil.getStorageInfo();
        savedCount = bundle.getFloat("count");
        savedResult = bundle.getString("result");
        // A zero count forces download position 2 and the sdcard path. Otherwise position 3 builds
        // the path from savedResult plus downloadPath, and any other position keeps the sdcard
        // path.
        if (savedCount == 0) {
            PreferenceStore.setDownloadPosition(appContext, 2);
            AppConstants.tempPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
        } else {
            if (PreferenceStore.getDownloadPosition(appContext) == 3) {
                AppConstants.tempPath = savedResult + AppConstants.downloadPath;
            } else {
                AppConstants.tempPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
            }
        }

        try {
            String versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.featureCountL = BrowserUtils.getScreenWidth(appContext);
        AppConstants.featureCountM = BrowserUtils.getScreenHeight(appContext);

        // Registered in onCreate, before any activity of the main process is created, so the
        // callbacks see every activity from the first one.
        registerActivityLifecycle();

        // When this preference is false, initAdblock never runs and adblockEngineProvider stays
        // null, so code that reads it must allow for null.
        if(ConfigPrefs.isPrivateStartCounts(this)) {
            initAdblock();
        }
    }

}
