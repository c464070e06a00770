/*
 * Central controller that the activity, the tabs and the browser view call back into. It owns the
 * TabManager, the popup WebView holder and the history and download stores, and passes most
 * callbacks straight on to browserView. The constructor opens the databases, binds
 * DownloadService, registers the broadcast receivers and starts the weather lookup; onDestroy
 * unbinds and unregisters them, so the two stay paired. A page's download request goes through
 * showDownloadPrompt and its click listeners, either into startDownloadTask or into the download
 * store to wait for WIFI, while networkReceiver pauses and resumes unfinished tasks as
 * connectivity changes. Weather data comes from cached JSON, a server request or a location fix,
 * and uiHandler message 1001 hands it to the current tab's HomeFragment.
 */
package com.solsatra.qpbrowser.core.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.baidu.location.BDLocation;
import com.ld.app.yiliubagame.GameListActivity;
import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.noveltranscode.FictionBroadcast;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.util.AdManager;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.dalneRen.update.AppUpdater;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.ServiceUtils;
import com.solsatra.qpbrowser.SetDefaultActivity;
import com.solsatra.qpbrowser.callback.NavigationListener;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.DownloadEntity2;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.PageState;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.event.VideoTaskEvent;
import com.solsatra.qpbrowser.favorite.FictionReadFragment;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.share.MessageDispatcher;
import com.solsatra.qpbrowser.share.WebViewFactory;
import com.solsatra.qpbrowser.share.WebViewHolder;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.CacheCleaner;
import com.solsatra.qpbrowser.utils.CleanupUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.ImageIntents;
import com.solsatra.qpbrowser.utils.LocationHelper;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.BrowserWebView;
import com.solsatra.qpbrowser.view.dialog.BrowserMenuDialog;
import app.database.DownloadStore;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The BrowserController2 connects the browser view with the tabs, the downloads and the weather data.
 */
public class BrowserController2 implements BrowserCallback, BrowserController3, ActivityDelegate, NavigationListener {

    /**
     * Read by both download click listeners together with fileExists; when true it lets a
     * same-named unfinished task skip the redownload confirmation, and the listeners set it back
     * to false whenever they show that confirmation.
     */
    public boolean promptDismissed = false;
    /**
     * Assigned by setBrowserView after construction. Most methods here, and the click listeners,
     * dereference it without a null check, so it must be set before any callback or posted task
     * runs.
     */
    public BrowserView browserView;
    private TabManager tabManager;
    private WebViewHolder popupManager;
    /**
     * Holds the current tab's WebView as last read by onPause, onResume or onDestroy; each of them
     * reads it again from tabManager rather than trusting this value.
     */
    private BrowserWebView webView;
    Activity activity;
    /**
     * Stays null when the download database cannot be opened; MediaStateReceiver tries to open it
     * again later, and callers such as networkReceiver and resumeDownloads return early while it
     * is null.
     */
    public DownloadStore downloadDao;
    private HistoryDao historyDao;
    /**
     * Latest connectivity intent given to dispatchNetworkIntent; a newer broadcast overwrites it
     * before the queued run reads it.
     */
    private Intent pendingIntent;
    private AlertDialog apkDialog;
    /**
     * True while a runPendingIntent call is posted to uiHandler, so later broadcasts only replace
     * pendingIntent instead of posting again.
     */
    private boolean intentQueued;
    /**
     * Set by the "collection_hwz" broadcast and consumed once in onResume, which shows the
     * bookmark bar and clears it.
     */
    private boolean needRefresh = false;
    /**
     * Built by onSaveSession as "^" followed by each tab's URL, the format that handleLaunchIntent
     * splits when restoring.
     */
    String tabState = null;
    /**
     * Null until getBookmarks or getHistory calls loadSites; loadSites replaces the whole list on
     * each call.
     */
    private List<SiteEntry> siteList;
    /**
     * Set by showDownloadPrompt when an unfinished task already uses the same file name; the click
     * listeners read it to decide whether to ask before downloading.
     */
    public boolean fileExists;
    private long lastWeatherTime;
    private int unit = 1024;
    /**
     * Null until onServiceConnected runs after the asynchronous bindService in the constructor;
     * startDownloadTask, deleteDownloadFile and startDownload use it without a check, so calling
     * them earlier throws.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * The bottom sheet built by showDownloadPrompt. hasDialogShowing tests it, and the click
     * listeners cancel it before acting.
     */
    public AlertDialog downloadDialog;
    /**
     * Self-reposting feedback check kept so onPause can remove it from uiHandler.
     */
    private Runnable feedbackTask;
    private Runnable refreshTask = () -> browserView.dismissDialogs();
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1001:
                    FragmentActivity fa = (FragmentActivity) activity;
                    // A tab's HomeFragment is found by the tag "home" plus the tab's hashCode; the
                    // same tag rule is used in showError, hideOverlay, onLoadStop, isFirstRun and
                    // resetOtherTabs.
                    HomeFragment hf = (HomeFragment) fa.getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (hf != null) {
                        hf.bindHeaderItem(weatherInfo);
                    }
                    break;
                case 104:
                    browserView.showSearch();
                    break;
            }
        }
    };
    /**
     * Registered twice: the constructor adds it for DownloadManager.ACTION_DOWNLOAD_COMPLETE and
     * registerReceivers adds the app actions. A single unregisterReceiver in onDestroy removes
     * every filter of a receiver. Actions that have no case here fall out of the switch without
     * effect.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || action.isEmpty())
                return;
            // Two cases compare a literal "com.solsatra.qpbrowser" prefix, while registerReceivers
            // builds those actions from getPackageName(); they are delivered only while the two
            // agree
            switch (action) {
                case "download_file_redownload_qpbrowser":
                    // The entity comes from the intent as a serialized extra; startDownload with
                    // pause 1 saves it to the store and broadcasts refresh type 3.
                    DownloadEntity entity2 = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                    startDownload(entity2, true, 1);
                    break;
                // Restores the normal browser UI after fullscreen: menu, loading state, navigation
                // bar, hidden float window and a cleared custom view, and records that fullscreen
                // was suspended.
                case "com.solsatra.qpbrowser.quitFull":
                    browserView.refreshMenu();
                    browserView.setLoading(true);
                    FloatWindowManager.hideFloatWindow(activity);
                    browserView.showNavBar();
                    BrowserApplication.isFullscreenSuspended = true;
                    browserView.showCustomView(null);
                    break;
                case "com.tormetra.label.refresh.jia":
                    // onLoadStop first marks the header of every tab's home page as changed, then
                    // only the current tab's home page is refreshed.
                    onLoadStop();
                    FragmentActivity hfa = (FragmentActivity) activity;
                    HomeFragment hf2 = (HomeFragment) hfa.getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (hf2 != null) {
                        hf2.refreshOnResume();
                    }
                    break;
                case "com.solsatra.qpbrowser.HideTitlBar":
                    browserView.resetContentTopMargin();
                    break;
                case "collection_hwz":
                    needRefresh = true;
                    break;
                case "com.popapk.update":
                    // The update is queued, not started. The file name is the text after the last
                    // "/", so a URL ending in "/dl/app.apk" gives "app.apk". connectType is 0 on
                    // WIFI and 1 otherwise, and keeps its default when connectivity is unknown
                    // (null).
                    String downloadUrl = intent.getStringExtra("url");
                    DownloadEntity downloadEntity = new DownloadEntity(downloadUrl);
                    BrowserUtils.showToastDelayed(activity, "下载任务已创建，将在接入WIFI后下载", 3000L);
                    Boolean isWifiConnected = BrowserUtils.getNetworkConnectivity(activity);
                    downloadEntity.FileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    if (isWifiConnected != null) {
                        downloadEntity.connectType = isWifiConnected ? 0 : 1;
                    }
                    downloadDao.saveFileDownload(downloadEntity);
                    PreferenceStore.setShowDownloadNotice(activity, true);
                    browserView.showSearch();
                    break;
            }
        }
    };
    private MediaStateReceiver mediaReceiver;
    private DownloadEntity2 weatherInfo;
    // Pauses or resumes the unfinished downloads when WIFI or mobile data changes
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Collects, across both pause loops, whether any task was running, so one toast is shown
        // per disconnect however many tasks were paused; it is reset after each use.
        private boolean noWifi = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // timeW stays 0 until resumeDownloads stamps it when the service connects, so any
                // broadcast before then is ignored. The next check also drops those within 3000 ms
                // of that stamp: a stamp at T ignores a broadcast at T+2500 and handles one at
                // T+3500.
                if (0 == AppConstants.timeW) {
                    return;
                }
                long lastTime = System.currentTimeMillis() - AppConstants.timeW;
                if (lastTime < 3000) {
                    return;
                }
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // Without the download store there is nothing to resume or pause.
                    if (downloadDao == null) {
                        return;
                    }
                    dispatchNetworkIntent(intent, intentNet -> {
                        ConnectivityManager conn = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNet = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo gprsNet = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo info = intentNet.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        if (info == null) {
                            return;
                        }
                        int type = info.getType();
                        // Resumes only when the broadcast reports a connected network and WIFI is
                        // connected. File tasks need ifPause 0 and a bound binder; video tasks
                        // only need ifPause 0.
                        if (android.net.NetworkInfo.State.CONNECTED == info.getState() && wifiNet.isConnected()) {
                            Boolean isWifi = true;
                            List<DownloadEntity> downloads = downloadDao.getUnfinishedFiles(3);
                            for (DownloadEntity item : downloads) {
                                if (item.ifPause == 0 && null != downloadBinder) {
                                    startDownload(item, isWifi, 0);
                                }
                            }
                            List<VideoTaskItem> videoTasks = downloadDao.getUnfinishedVideos();
                            for (VideoTaskItem item2 : videoTasks) {
                                if (item2.getIfPause() == 0) {
                                    startVideoTask(item2, isWifi);
                                }
                            }
                        } else {
                            // Pausing happens only for a WIFI broadcast while WIFI is down
                            // (tempNo) or a mobile broadcast while mobile is down (tempNo2). For
                            // example, WIFI dropping gives a WIFI-type intent with wifiNet
                            // disconnected, so tempNo is 1; a mobile network coming up while WIFI
                            // is off sets neither and changes nothing.
                            int tempNo = (type == ConnectivityManager.TYPE_WIFI && !wifiNet.isConnected()) ? 1 : 0;
                            int tempNo2 = (type == ConnectivityManager.TYPE_MOBILE && !gprsNet.isConnected()) ? 1 : 0;
                            if (tempNo != 0 || tempNo2 != 0) {
                                int ifPause = 1;
                                List<DownloadEntity> data = downloadDao.getUnfinishedFiles(3);
                                for (DownloadEntity item : data) {
                                    ifPause = item.ifPause;
                                    // File tasks are paused only while the binder is bound; video
                                    // tasks are always paused through VideoDownloadManager.
                                    if (null != downloadBinder) {
                                        pauseTask(item);
                                        if (ifPause == 0) {
                                            noWifi = true;
                                        }
                                    }
                                }
                                List<VideoTaskItem> data2 = downloadDao.getUnfinishedVideos();
                                for (VideoTaskItem taskItem : data2) {
                                    pauseTask(taskItem);
                                    ifPause = taskItem.getIfPause();
                                    if (ifPause == 0) {
                                        noWifi = true;
                                    }
                                }
                                if (noWifi) {
                                    // The no-network text is used when mobile data dropped, the
                                    // WIFI-off text otherwise.
                                    String tip = tempNo2 != 0 ? "无网络，已暂停下载" : "WIFI关闭，已暂停下载";
                                    Boolean isWifiConnected = BrowserUtils.getNetworkConnectivity(activity);
                                    // If WIFI reports connected again by now, the flag is cleared
                                    // and no toast is shown.
                                    if (isWifiConnected != null && isWifiConnected) {
                                        noWifi = false;
                                        return;
                                    }
                                    BrowserUtils.showToastDelayed(activity, tip, 4000L);
                                    noWifi = false;
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private com.baidu.location.BDLocationListener weatherLocateListener = new WeatherLocateListener();

    private com.baidu.location.BDLocationListener ipLocateListener = new IpLocateListener();
    /**
     * Fallback home-page sites used by loadSites when the history store returns none. Its arrays
     * are parallel: parseSitesJson takes entry i from each one to build one site.
     */
    private String defaultSitesJson = "{\"siteid\":[\"260\",\"265\",\"601\",\"636\",\"604\",\"659\",\"504\",\"463\",\"105\",\"593\",\"606\",\"588\",\"574\",\"161\",\"587\"],\"url\":[\"https://m.baidu.com/?from=BAIDU_FROM_ID\",\"https://wap.sogou.com/?bid=SOGOU_BID\",\"http://m.goread.cc/ch_nansheng/\",\"http://sites.example/websites/newwebsites.aspx\",\"https://cpu.baidu.com/1032/BAIDU_CPU_APP_ID?scid=BAIDU_CPU_SCID\",\"http://wap.gamersky.com/news/\",\"https://ai.m.taobao.com/index.html?pid=TAOBAO_PID\",\"http://m.jd.com/\",\"http://jump.luna.58.com/i/LUNA_CODE\",\"http://wap.eastmoney.com/\",\"http://i.ifeng.com/\",\"http://m.sohu.com/\",\"https://news.sina.cn\",\"https://c.duomai.com/track.php?site_id=DUOMAI_SITE_ID&aid=DUOMAI_AD_ID&euid=&t=http%3A%2F%2Ftouch.dujia.qunar.com%2F\",\"https://m.autohome.com.cn/\"],\"title\":[\"百度\",\"搜狗\",\"小说\",\"网址大全\",\"头条新闻\",\"游戏资讯\",\"爱淘宝\",\"京东\",\"58同城\",\"东方财富\",\"凤凰新闻\",\"搜狐\",\"新浪新闻\",\"去哪儿\",\"汽车之家\"],\"key\":[\"baidu\", \"xiaoshuo\", \"xinwen\", \"youxi\", \"taobao\", \"caipiao\", \"tongcheng\", \"dongcai\", \"fenghuang\", \"sohu\", \"sina\", \"youku\", \"wangzhi\", \"tuniu\", \"qichezhijia\"],\"img\":[\"20180919200659_4228\",\"20180919175232_5820\",\"20181107124129_3721\",\"20180919202130_1999\",\"20181107124214_6247\",\"20181107125341_5269\",\"20181107123716_19690\",\"20180919202505_1980\",\"20180919202328_8584\",\"20180919202202_3458\",\"20180919202042_7247\",\"20180919200840_3841\",\"20180919201704_11086\",\"20181107125215_20889\",\"20180919202418_2401\"]}";

    /**
     * Order matters: both stores are opened before startM3u8Download and TabManager use them, and
     * the service binding and receivers are set up before the weather fetch can post UI messages.
     */
    public BrowserController2(Activity activity) {
        new DecimalFormat("#.00");
        new ArrayList<>();
        this.activity = activity;
        lastWeatherTime = System.currentTimeMillis();
        // The stored weather time is an expiry, set by onWeatherResponse to ten minutes after a
        // successful response, so cached JSON is reused only while it is still fresh.
        if (lastWeatherTime < PreferenceStore.getWeatherTime(this.activity)) {
            String weatherJson = PreferenceStore.getStringOrEmpty(this.activity, "weather_json");
            parseWeatherJson(weatherJson);
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // History and downloads live in two separate databases reached through two different
        // DatabaseManager classes; either store is left null if its database is unavailable.
        SQLiteDatabase db2 = app.database.DatabaseManager.getInstance(this.activity).getDatabase();
        if (null != db) {
            this.historyDao = new HistoryDao(db, BrowserApplication.getInstance());
        }
        if (null != db2) {

            this.downloadDao = new DownloadStore(db2, BrowserApplication.getInstance());
        }
        MediaFileUtil.startM3u8Download(downloadDao);

        tabManager = new TabManager(this);

        popupManager = new WebViewFactory(activity, this, tabManager);

        MessageDispatcher.init(BrowserController2.this, this.activity);

        Intent intent = new Intent(BrowserApplication.getInstance(), DownloadService.class);
        // Binding is asynchronous: downloadBinder is filled and resumeDownloads runs only when
        // serviceConnection reports the connection.
        this.activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        this.activity.registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceivers(this.activity);

        BrowserCallbacks.getInstance().setNavigationListener(BrowserController2.this);

        // Posting to the decor view and then to uiHandler runs refreshTask after the current work
        // on the UI thread; refreshTask dereferences browserView, so setBrowserView must have been
        // called by then.
        this.activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(refreshTask);
            }
        });
        fetchWeather();

        updateScreenSize();

        FictionBroadcast.setContext(this.activity);
    }

    /**
     * Sizes a 16:9 area that is 30 dp narrower than the screen. On a 1080 px screen at density 3,
     * width = 1080 - 90 = 990 and height = 990 * 9 / 16 = 556 (integer division); the values are
     * stored only when height is positive.
     */
    private void updateScreenSize() {
        int screenWidth = BrowserUtils.getScreenWidth(activity);
        int width = screenWidth - BrowserUtils.dpToPx(30);
        int height = (width * 9) / 16;
        if (height > 0) {
            AppConstants.counterS = height;
            AppConstants.counterT = width;
        }
    }

    /**
     * Bound in the constructor and again by startDownloadTask when the service is not running;
     * each connection runs resumeDownloads.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {
            try {
                downloadBinder = (DownloadService.DownloadBinder) b;
            } catch (Exception e) {
                e.printStackTrace();
            }
            resumeDownloads();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Restarts one file task. If the service is not running, the task is added and the service is
     * started (as a foreground service from API 26). Otherwise it is resumed when the running
     * manager already holds it, and added when not. pause 0 broadcasts refresh type 1, pause 1
     * saves the entity first and broadcasts type 3, and other values broadcast nothing. The pause
     * flag and WIFI flag are written back last.
     */
    private void startDownload(DownloadEntity entity, Boolean isWifiConnected, int pause) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ServiceUtils.isServiceRunning(activity, DownloadService.class.getName())) {
                downloadBinder.getManager().addTask(entity, activity);
                Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            } else {
                if (downloadBinder.getManager().isRunning() && downloadBinder.getManager().containsTask(entity)) {
                    downloadBinder.getManager().resumeTask(entity, activity);
                } else {
                    downloadBinder.getManager().addTask(entity, activity);
                }

            }
            if (pause == 0) {
                sendRefreshBroadcast(entity, 1);
            } else if (pause == 1) {
                downloadDao.saveFileDownload(entity);
                sendRefreshBroadcast(entity, 3);
            }
            // Type 2 downloads do not raise the download notice in the browser view.
            if (entity.downloadType != 2) {
                browserView.showSearch();
            }
            downloadDao.updateFilePause(entity.ifPause, entity.Url, isWifiConnected);
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles whatever intent is stored at run time, which is the newest one, then clears the flag
     * so the next broadcast can schedule again.
     */
    private void runPendingIntent(IntentHandler intentHandler) {
        intentHandler.handle(pendingIntent);
        intentQueued = false;
    }

    private void startVideoTask(VideoTaskItem item, Boolean isWifiConnected) {
        try {
            VideoDownloadManager.getInstance().resumeDownload(item);
            browserView.showSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUrlInTab(Tab main, String url) {
        main.loadUrl(url, null);
    }

    /**
     * Accepts a DownloadEntity or a VideoTaskItem; any other object fails the cast in the else
     * branch. The file path needs a bound downloadBinder, which networkReceiver checks before
     * calling. Both kinds store their pause flag with the WIFI flag true and broadcast refresh
     * type 2.
     */
    private void pauseTask(Object item) {
        Boolean isWifiConnected = true;
        if (item instanceof DownloadEntity) {
            DownloadEntity entity2 = (DownloadEntity) item;
            downloadBinder.getManager().pauseTask(entity2, activity);
            downloadDao.updateFilePause(entity2.ifPause, entity2.Url, isWifiConnected);
        } else {
            VideoTaskItem videoTaskItem = (VideoTaskItem) item;
            VideoDownloadManager.getInstance().pauseDownload(videoTaskItem);
            videoTaskItem.setTaskState(7);
            downloadDao.updateVideoPause(videoTaskItem.getIfPause(), videoTaskItem.getUrl(), isWifiConnected);
        }
        sendRefreshBroadcast(item, 2);
    }

    /**
     * The type extra tells listeners what happened: 1 from startDownload with pause 0, 2 from
     * pauseTask, 3 from startDownload with pause 1. The item must be Serializable or the cast
     * throws.
     */
    private void sendRefreshBroadcast(Object item, int pause) {
        Intent intent = new Intent("cy.browser.core.controller.sendbroadrefreshui");
        intent.putExtra("type", pause);
        intent.putExtra("entity", (Serializable) item);
        activity.sendBroadcast(intent);
    }

    /**
     * Runs on every service connection. It stamps AppConstants.timeW, which starts the 3-second
     * quiet period in networkReceiver, then resumes tasks with ifPause 0 only while WIFI is
     * connected. On a non-WIFI network, video tasks with ifPause 0 are set to state 7 and saved;
     * when connectivity is unknown (null), nothing changes.
     */
    private void resumeDownloads() {
        if (downloadDao == null) {
            return;
        }
        AppConstants.timeW = System.currentTimeMillis();
        Boolean isWifiConnected = BrowserUtils.getNetworkConnectivity(activity);
        List<DownloadEntity> unfinishedTasks = downloadDao.getUnfinishedFiles(3);
        for (DownloadEntity entity : unfinishedTasks) {
            if (entity.ifPause == 0 && isWifiConnected != null && isWifiConnected) {
                startDownload(entity, isWifiConnected, 0);
            }
        }
        List<VideoTaskItem> videoTasks = downloadDao.getUnfinishedVideos();
        for (VideoTaskItem item : videoTasks) {
            if (item.getIfPause() == 0) {
                if (isWifiConnected != null && isWifiConnected) {
                    startVideoTask(item, isWifiConnected);
                } else if (isWifiConnected != null) {
                    item.setTaskState(7);
                    downloadDao.updateVideoProgress(item);
                }
            }
        }
    }

    /**
     * Expects an object with an optional "currentArea" and a "results" array whose first entry has
     * "currentCity", "pm25" and a "weather_data" array. The first day's values are stored in
     * DownloadEntity2 fields used as holders: fileName city, progress pm25, path date, url weather
     * text, mimeType and cookie the day and night pictures, userAgent temperature. weatherInfo is
     * replaced before parsing, so an empty or malformed string leaves a blank entity and sends no
     * 1001 message.
     */
    private void parseWeatherJson(String weatherJson) {
        try {
            weatherInfo = new DownloadEntity2();
            JSONObject jObject = new JSONObject(weatherJson);
            JSONArray array = jObject.optJSONArray("results");
            JSONObject object = array.optJSONObject(0);
            String city1 = jObject.optString("currentArea");
            // "currentArea" is preferred over the city in results; onWeatherResponse passes every
            // response through BrowserUtils.appendCurrentArea before parsing.
            if (city1 == null || city1.isEmpty()) {
                city1 = object.optString("currentCity");
            }
            int index1 = object.optInt("pm25");
            JSONArray array1 = object.optJSONArray("weather_data");
            JSONObject obj1 = array1.optJSONObject(0);
            String date = obj1.optString("date");
            String winStatus = obj1.optString("weather");
            String img1 = obj1.optString("dayPictureUrl");
            String img2 = obj1.optString("nightPictureUrl");
            String temperate = obj1.optString("temperature");
            weatherInfo.fileName = city1;
            weatherInfo.progress = index1;
            weatherInfo.path = date;
            weatherInfo.url = winStatus;
            weatherInfo.mimeType = img1;
            weatherInfo.cookie = img2;
            weatherInfo.userAgent = temperate;
            uiHandler.sendEmptyMessage(1001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one entry per "title" element; a shorter array gives empty strings through optString.
     * Colors cycle through the first six palette entries, so index 7 takes palette[1]. The site id
     * string is parsed to an int and used both as site id and as sort index.
     */
    private List<PageInfoEntity> parseSitesJson(String sitesJson) {
        List<PageInfoEntity> result = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(sitesJson);
            JSONArray siteArray = jObject.optJSONArray("title");
            JSONArray urlArray = jObject.optJSONArray("url");
            JSONArray imgArray = jObject.optJSONArray("img");
            JSONArray siteKeyArray = jObject.optJSONArray("key");
            JSONArray idArray = jObject.optJSONArray("siteid");
            for (int i = 0; i < siteArray.length(); i++) {
                PageInfoEntity tempPageInfoEntity = new PageInfoEntity();
                tempPageInfoEntity.setUrl(urlArray.optString(i));
                tempPageInfoEntity.setTitle(siteArray.optString(i));
                tempPageInfoEntity.setImage(imgArray.optString(i));
                tempPageInfoEntity.setKey(siteKeyArray.optString(i));
                String mainColor = BrowserApplication.colorPalette[i % 6];
                tempPageInfoEntity.setColor(mainColor);
                String idTemp = idArray.optString(i);
                if (idTemp != null) {
                    tempPageInfoEntity.setSiteId(Integer.parseInt(idTemp));
                    tempPageInfoEntity.setSortIndex(Integer.parseInt(idTemp));
                }
                result.add(tempPageInfoEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only URLs with the push marker are reported. The queue id is everything after the
     * 15-character marker "&hwzpushnewsid=", so "...?a=1&hwzpushnewsid=42" reports 42. The URL
     * itself is then loaded unchanged by the caller.
     */
    private void handlePushNews(String urlItem) {
        if (urlItem.contains("&hwzpushnewsid=")) {
            String queueId = urlItem.substring(urlItem.indexOf("&hwzpushnewsid=") + 15);
            String url = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=7&PushQueueID=" + queueId;
            HttpClient.get(activity, url);
        }
    }

    /**
     * The first check runs on a new thread. The runnable then reposts itself on uiHandler every
     * 240000 ms (4 minutes), so later checks start on the handler's thread and
     * checkFeedbackMessage makes its own thread for each network call. onPause removes the
     * reposts, and onResume starts a new chain while feedback is enabled.
     */
    private void startFeedbackPolling() {
        feedbackTask = new Runnable() {
            @Override
            public void run() {
                checkFeedbackMessage();
                uiHandler.postDelayed(this, 1000 * 60 * 4);
            }

        };
        new Thread(feedbackTask).start();
    }

    /**
     * Adds a restored background tab through tabManager.addUrlTab; the current tab is created
     * separately by handleLaunchIntent.
     */
    private void restoreTab(String url) {
        tabManager.addUrlTab(url);
    }

    private void sendSelectedFragmentBroadcast() {
        Intent intent = new Intent("com.tormetra.ldgame.fragment.SelectedFragment_" + activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * Checks the search URL for "baidu", then "sogou", then "sm.cn" and shows the matching engine
     * label; any other URL shows "360". handleLaunchIntent uses only a two-way baidu/other test.
     */
    private void updateSearchEngineMenu() {
        String tempUrl = ServerConfig.getInstance().getSearchUrl(activity);
        if (tempUrl.contains("baidu")) {
            browserView.showUrl("百度");
        } else if (tempUrl.contains("sogou")) {
            browserView.showUrl("搜狗");
        } else if (tempUrl.contains("sm.cn")) {
            browserView.showUrl("神马");
        } else {
            browserView.showUrl("360");
        }
    }

    /**
     * Checks run in order: no mounted storage shows a toast, an already visible prompt returns,
     * and hideDialogs runs. The dialog is created before the connectivity, store and activity
     * checks, so it is left unshown when connectivity is unknown or the activity is finishing. On
     * WIFI the bottom button only closes the sheet; otherwise it becomes the wait-for-WIFI button.
     * The top button always downloads now.
     */
    private void showDownloadPrompt(final Tab parent, final String url,
                                    final String userAgent, String contentDisposition,
                                    String mimeType, long contentLength, final int param) {
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(activity, activity.getString(R.string.no_storage), Toast.LENGTH_SHORT).show();
            return;
        }
        if (hasDialogShowing()) {
            return;
        }
        hideDialogs();
        if (activity == null)
            return;
        Boolean isWifiConnected = BrowserUtils.getNetworkConnectivity(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        downloadDialog = builder.create();
        if (null == isWifiConnected || null == downloadDao || null == activity || activity.isFinishing()) {
            return;
        }

        downloadDialog.show();
        Window downloadWin = downloadDialog.getWindow();
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = downloadWin.getAttributes();
        // The sheet spans the full display width; its height is 213 dp on WIFI and 278 dp
        // otherwise, leaving room for the visible WIFI warning row.
        lp.width = (int) (mDisplay.getWidth() * (1.0));
        lp.height = isWifiConnected ? BrowserUtils.dpToPx(213) : BrowserUtils.dpToPx(278);
        downloadWin.setAttributes(lp);
        downloadWin.setGravity(Gravity.BOTTOM);
        downloadWin.setContentView(R.layout.dialog_download);
        TextView downloadTitle = (TextView) downloadWin.findViewById(R.id.tv_download_title);
        TextView downloadFileSize = (TextView) downloadWin.findViewById(R.id.tv_download_file_size);
        TextView downLoadTitle2 = (TextView) downloadWin.findViewById(R.id.tv_download_hint_2);
        RelativeLayout mLlWarnWifi = (RelativeLayout) downloadWin.findViewById(R.id.ll_warn_wifi);
        Button btnBottom = (Button) downloadWin.findViewById(R.id.btn_bottom);
        Button btnTop = (Button) downloadWin.findViewById(R.id.btn_top);
        final TextView tvCancelDialog = (TextView) downloadWin.findViewById(R.id.tv_cancel_dialog);

        tvCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.cancel();
                // A param of 1 means no tab waits for the prompt, so the current tab is told it
                // closed only for other values.
                if (param != 1) {
                    getCurrentTab().onDownloadDialogClosed();
                }
            }
        });

        String displayFileSize = null;
        // A zero or negative length shows the unknown-size text. The non-WIFI warning then leaves
        // out the data-use clause and only includes the formatted MB size when the length is
        // known.
        if (contentLength <= 0) {
            displayFileSize = "未知";
        } else {
            displayFileSize = FileUtils.formatSizeMb(contentLength);
        }
        if (null != displayFileSize) {
            downloadFileSize.setText(displayFileSize);
            String message = "当前为非WIFI网络，" + (displayFileSize.equals("未知") ? "" : "下载会耗费" + displayFileSize + "流量，") + "确认下载吗？";
            downLoadTitle2.setText(message);
        }

        Uri source = Uri.parse(url);
        final DownloadEntity entity = new DownloadEntity(source.toString());
        entity.downloadType = 0;
        // The file name is worked out from the URL and the Content-Disposition header, and the
        // same name is shown in the title and stored on the entity.
        String guessFileName = DeviceUtils.getFileName(url, contentDisposition);
        downloadTitle.setText(guessFileName);
        entity.FileName = guessFileName;
        // Every unfinished file task with the same name sets fileExists, which later makes the
        // click listeners ask before downloading again.
        List<DownloadEntity> tasks = downloadDao.getUnfinishedFiles(0);
        fileExists = false;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).FileName.equals(entity.FileName)) {
                fileExists = true;
                break;
            }
        }


        if (isWifiConnected) {
            mLlWarnWifi.setVisibility(View.GONE);
            tvCancelDialog.setVisibility(View.GONE);
            btnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.cancel();
                    if (param != 1) {
                        getCurrentTab().onDownloadDialogClosed();
                    }
                }
            });
        } else {
            mLlWarnWifi.setVisibility(View.VISIBLE);
            tvCancelDialog.setVisibility(View.VISIBLE);
            btnBottom.setText("等待WIFI时下载");
            btnBottom.setOnClickListener(new WifiDownloadClickListener(this, entity, param));
        }
        btnTop.setOnClickListener(new DownloadClickListener(this, entity, param));
    }

    /**
     * Only one install prompt can exist: a showing apkDialog blocks a new one, and both buttons
     * dismiss it and set it to null. The APK's icon and label are read from the file and applied
     * only when found.
     */
    private void showInstallDialog(File file) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (apkDialog != null && apkDialog.isShowing()) {
            return;
        }
        final File _file = file;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        apkDialog = builder.create();
        apkDialog.show();
        Window win = apkDialog.getWindow();
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (mDisplay.getWidth() * (1.0));
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setContentView(R.layout.dialog_install);
        Drawable icon = FileUtils.getApkIcon(activity, file.getPath());
        String name = FileUtils.getApkLabel(activity, file.getPath());
        TextView tv_name = (TextView) win.findViewById(R.id.tv_name);
        ImageView iv_icon = (ImageView) win.findViewById(R.id.iv_icon);
        if (icon != null)
            iv_icon.setImageDrawable(icon);
        if (name != null)
            tv_name.setText(name);
        win.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apkDialog.dismiss();
                apkDialog = null;
            }
        });
        win.findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.installApk(activity, _file);
                apkDialog.dismiss();
                apkDialog = null;
            }
        });
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundColor(Color.parseColor("#B3141416"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup dedor = (ViewGroup) win.getDecorView();
        // The "browser_model" preference defaults to "day"; only "night" adds a full-size tinted
        // layer over the dialog's decor view.
        String modetype = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
        if (modetype.equals("night")) {
            dedor.addView(relativeLayout, params);
        }
    }

    private void checkFeedbackMessage() {
        // Skipped while the stored user id is "0". Otherwise the request runs on its own thread,
        // and only a response containing "showfeedbackrot" set to 1 sets refreshPending and sends
        // message 104, so showSearch runs on uiHandler's thread.
        if (!"0".equals(ConfigPrefs.getUserId(activity))) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        StringBuilder url = new StringBuilder();
                        url.append("https://feedback.example/feedback/");
                        url.append("hasmessage").append("?userid=").append(DeviceUtils.getDeviceId2(activity));
                        url.append(DeviceUtils.getChannelCode(activity));
                        url.append("&packagename=").append(activity.getPackageName());
                        url.append("&browseruserid=").append(ConfigPrefs.getUserId(activity));
                        url.append("&currentversion=").append(DeviceUtils.getVersionCode(activity));
                        String queueId = HttpClient.getSync(activity, url.toString(), null);
                        if (queueId.contains("\"showfeedbackrot\":1")) {
                            BrowserApplication.refreshPending = true;
                            uiHandler.sendEmptyMessage(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * An unexpired cache is parsed directly. A chosen city requests weather for it and also starts
     * a location fix through ipLocateListener, which updates the current city. With no chosen
     * city, weatherLocateListener builds the request from the fix.
     */
    private void fetchWeather() {
        String city = PreferenceStore.getCurrentChoiceCity(activity);
        if (System.currentTimeMillis() < PreferenceStore.getWeatherTime(activity)) {
            String weatherJson = PreferenceStore.getStringOrEmpty(activity, "weather_json");
            parseWeatherJson(weatherJson);
        } else if (!city.isEmpty()) {
            String weatherUrl = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=19";
            String area = city;
            // A chosen city of the form "area,city" sends both parts: "Haidian,Beijing" adds
            // city=Beijing and area=Haidian and labels the weather Haidian.
            if (city.contains(",")) {
                String[] cityInfo = city.split(",");
                area = cityInfo[0];
                weatherUrl += "&city=" + cityInfo[1] + "&area=" + cityInfo[0];
                city = cityInfo[0];
            } else {
                weatherUrl += "&city=" + city;
            }
            requestWeather(weatherUrl, area, false);
            LocationHelper.startLocation(ipLocateListener);
        } else {
            LocationHelper.startLocation(weatherLocateListener);
        }
    }

    /**
     * Returns null without capacity and then shows the empty view unless setActivePane is set. For
     * a foreground tab, closeTab reports it to browserView.onTabClosed and selects it in
     * tabManager, so createTab() leaves the new tab current.
     */
    private Tab getOrCreateTab(boolean isChild, boolean isForeground, boolean setActivePane) {
        Tab result = null;
        if (tabManager.hasCapacity()) {
            result = tabManager.newTab(isChild);
            if (isForeground) {
                closeTab(result);
            }
        } else if (!setActivePane) {
            browserView.showEmpty();
        }
        return result;
    }

    // Restores the saved tabs on the first start, then opens what the intent carries
    private void handleLaunchIntent(Intent intent) {
        // Tabs are built only while no tab is current (index -1). A later intent skips straight to
        // the URL handling and the search label.
        if (tabManager.getCurrentIndex() == -1) {
            // Restoring needs testNum 0 (closeAll sets 1), the restore preference, the canRestore
            // flag set by onSaveSession, and as many URLs as the saved tab count.
            if (PreferenceStore.getTestNum(activity) == 0 && PreferenceStore.isRestoreWebView(activity)) {
                String restoreUrl = PreferenceStore.getWebUrls(activity);
                // onSaveSession writes "^a^b^c"; dropping the leading "^" gives "a^b^c", which
                // splits into three URLs and matches a saved count of 3.
                String[] urls = restoreUrl.substring(1).split("\\^");
                if (PreferenceStore.getCanRestore(activity) && urls.length == PreferenceStore.getTabCount(activity)) {
                    for (int i = 0; i < urls.length; i++) {
                        String urlTemp = urls[i];
                        if (PreferenceStore.getCurrentPosition(activity) == i) {
                            PreferenceStore.setCurrentPosition(activity, i);
                            Tab tab = createTab();
                            if (urlTemp != null && !urlTemp.equals("null") && !urlTemp.equals("") && !urlTemp.startsWith("file://")) {
                                tab.restoreUrl(urlTemp, null);
                            }
                        } else {
                            if (urlTemp != null && !urlTemp.equals("null") && !urlTemp.equals("")) {
                                restoreTab(urlTemp);
                            }
                        }
                    }
                    PreferenceStore.setTabCount(activity, urls.length);
                } else {
                    // Without a usable saved session one empty tab is created and position 0 with
                    // count 1 is recorded.
                    createTab();
                    PreferenceStore.setCurrentPosition(activity, 0);
                    PreferenceStore.setTabCount(activity, 1);
                }
            } else {
                createTab();
                PreferenceStore.setCurrentPosition(activity, 0);
                PreferenceStore.setTabCount(activity, 1);
            }
            if (intent != null) {

                // The "url" extra wins over the intent's data. Both are loaded into the current
                // tab, except game URLs, which open the game list.
                String url = intent.getStringExtra("url");
                if (url != null) {
                    handlePushNews(url);
                    if (AppConstants.isGameUrl(url)) {
                        openGameList(url, intent.getIntExtra("isShortCut", 0));
                    } else {
                        Tab tab = tabManager.getCurrentTab();
                        tab.loadUrl(url, null);
                    }
                } else {
                    String urlTemp = intent.getDataString();
                    if (urlTemp != null) {
                        Tab tab = tabManager.getCurrentTab();
                        tab.loadUrl(urlTemp, null);
                    } else {
                        // activityindex 3 opens GameListActivity and 4 PlayActivity with the
                        // server's gamerestoreurl; other values, a non-numeric one included, or an
                        // empty URL, open nothing
                        int activityType = -1;
                        try {
                            activityType = Integer.parseInt(ServerConfig.getInstance().getString("activityindex", "-1"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (PreferenceStore.getTestNum(activity) == 0 && activityType != -1 && PreferenceStore.isRestoreWebView(activity)) {
                            if (activityType == 3 || activityType == 4) {
                                String activityUrl = ServerConfig.getInstance().getString("gamerestoreurl", "");
                                if (!activityUrl.equals("")) {
                                    Intent intentTemp = null;
                                    if (activityType == 3) {
                                        intentTemp = new Intent(activity, GameListActivity.class);
                                        intentTemp.putExtra("gamelistsurl", activityUrl);
                                    } else {
                                        intentTemp = new Intent(activity, PlayActivity.class);
                                        intentTemp.putExtra("url", activityUrl);
                                    }
                                    DeviceUtils.startActivitySafely(activity, intentTemp);
                                }
                            }
                        }
                    }
                }
                // The game extras open the game list only when gameType is exactly "2", with the
                // shortcut flag 1.
                if (intent.getStringExtra("gamesdk") != null) {
                    String type = intent.getStringExtra("gameType");
                    String gameUrl = intent.getStringExtra("gameUrl");
                    if (type != null && !type.equals("") && !type.equals("1") && type.equals("2")) {
                        openGameList(gameUrl, 1);
                    }
                }
            }
        }

        String tempUrl = ServerConfig.getInstance().getSearchUrl(activity);
        if (tempUrl.contains("baidu.com")) {
            browserView.showUrl("百度");
        } else {
            browserView.showUrl("搜狗");
        }
        // Cleared after each launch, so a session is restored at most once per onSaveSession.
        PreferenceStore.setCanRestore(activity, false);
    }


    /**
     * Last part of the city lookup chain. IpLocateListener falls back to this IP query; an empty
     * answer or a failure moves to fetchSohuLocation, and that in turn to fetchCityFallback. Any
     * non-empty answer is stored as the current city as received.
     */
    private void fetchIpLocation() {
        String url = "http://ip.ws.126.net/ipquery";
        HttpClient.getAsync(activity, url, s -> onIpLocated(s),
                s -> onIpLocateFailed(s));
    }

    private void fetchCityFallback() {
        String url = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=1919";
        HttpClient.get(activity, url, s -> onCityFallback(s));
    }

    private void fetchSohuLocation() {
        String url = "https://pv.sohu.com/cityjson";
        HttpClient.getAsync(activity, url, s -> onSohuLocated(s),
                s -> onSohuFailed(s));
    }

    /**
     * Reopens the history store if needed and returns with an empty list when it stays
     * unavailable. When the store holds no sites, "position2version" is cleared and the defaults
     * are used. Only sites with a non-zero id are added to the comma list, so ids 260 and 265 give
     * "260,265," in the add-site URL.
     */
    private void loadSites() {
        siteList = new ArrayList<>();
        if (null == historyDao) {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            if (null != db) {
                this.historyDao = new HistoryDao(db, BrowserApplication.getInstance());
            }
        }
        if (null == historyDao) {
            return;
        }
        ArrayList<PageInfoEntity> items = null;
        items = historyDao.getSites();
        if (items.size() == 0) {
            PreferenceStore.putString2(activity, "position2version", "");
            items.addAll(parseSitesJson(defaultSitesJson));
        }

        StringBuilder tempBuilder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            SiteEntry entry = new SiteEntry();
            entry.setColor(items.get(i).getColor());
            if (items.get(i).getImage() != null) {
                entry.setImage(items.get(i).getImage());
            }
            if (items.get(i).getKey() != null) {
                entry.setKey(items.get(i).getKey());
            }
            if (items.get(i).getSiteId() != 0) {
                entry.setSiteId(String.valueOf(items.get(i).getSiteId()));
                tempBuilder.append(items.get(i).getSiteId() + ",");
            }
            entry.setTitle(items.get(i).getTitle());
            entry.setUrl(items.get(i).getUrl());

            siteList.add(entry);
        }
        // Reviewed installs get one extra entry last, the add-site tile that opens the server page
        // with the ids of all listed sites.
        if (PreferenceStore.isReviewed(activity)) {
            SiteEntry entry = new SiteEntry();
            String url = ServerConfig.getInstance().getServerUrl() + "/site.aspx?siteid=" + tempBuilder.toString();
            entry.setTitle("");
            entry.setImage("addweburl");
            entry.setColor("#4bb466");
            entry.setUrl(url);
            siteList.add(entry);
        }
    }

    /**
     * Asynchronous; onWeatherResponse receives the body with the area label to insert and the flag
     * that decides whether the response is also stored as the current city.
     */
    private void requestWeather(String url, String area, boolean needLocateDetails) {
        HttpClient.get(activity, url, s -> onWeatherResponse(area, needLocateDetails, s));
    }

    // Only the latest connectivity intent is handled; earlier ones queued meanwhile are dropped
    private void dispatchNetworkIntent(Intent intent, IntentHandler handler) {

        try {
            // Each call overwrites pendingIntent. Only the first call while nothing is queued
            // posts a run; the delay of 0 still defers it behind messages already on uiHandler,
            // and on any exception the stored intent is handled directly.
            pendingIntent = intent;
            if (intentQueued) {
                return;
            }
            Handler networkHandler = uiHandler;
            if (networkHandler == null) {
                handler.handle(intent);
            } else {
                intentQueued = true;
                networkHandler.postDelayed(() -> runPendingIntent(handler), 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.handle(pendingIntent);
        }
    }

    /**
     * Opens the game list by class name with the URL and shortcut flag.
     */
    private void openGameList(String useUrl, int isShortCut) {
        Intent gameIntent = new Intent();
        gameIntent.setClassName(activity, "com.ld.app.yiliubagame.GameListActivity");
        gameIntent.putExtra("url", useUrl);
        gameIntent.putExtra("isShortCut", isShortCut);
        DeviceUtils.startActivitySafely(activity, gameIntent);
    }

    /**
     * The app actions go to downloadReceiver. From API 33 that registration is not exported, and
     * below it senders need the package's own permission. Connectivity and media broadcasts use
     * plain registrations. Two of the actions are built from getPackageName, which the literal
     * cases in onReceive must match.
     */
    private void registerReceivers(Activity context) {
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("collection_hwz");
        downloadFilter.addAction("com.tormetra.label.refresh.jia");
        downloadFilter.addAction(context.getPackageName() + ".quitFull");
        downloadFilter.addAction("com.tormetra.ldgame.download.hwz_" + context.getPackageName());
        downloadFilter.addAction("download_file_redownload_qpbrowser");
        downloadFilter.addAction("com.popapk.update");
        downloadFilter.addAction(context.getPackageName() + ".HideTitlBar");
        downloadFilter.addCategory("android.intent.category.DEFAULT");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, downloadFilter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, networkFilter);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: URI, so the filter needs the "file" scheme or they never
        // match.
        intentFilter.addDataScheme("file");
        mediaReceiver = new MediaStateReceiver();
        context.registerReceiver(mediaReceiver, intentFilter);
    }

    private void onIpLocated(String s) {
        if (TextUtils.isEmpty(s)) {
            fetchSohuLocation();
        } else {
            PreferenceStore.setCurrentCity(activity, s);
        }
    }

    private void onIpLocateFailed(String s) {
        fetchSohuLocation();
    }

    /**
     * Final fallback; an empty response leaves the stored city unchanged.
     */
    private void onCityFallback(String s) {
        if (!TextUtils.isEmpty(s)) {
            PreferenceStore.setCurrentCity(activity, s);
        }
    }

    private void onSohuLocated(String s) {
        if (TextUtils.isEmpty(s)) {
            fetchCityFallback();
        } else {
            PreferenceStore.setCurrentCity(activity, s);
        }
    }

    private void onSohuFailed(String s) {
        fetchCityFallback();
    }

    /**
     * Only a body containing a success status is parsed, cached under "weather_json" and given an
     * expiry 600000 ms (ten minutes) ahead. When needLocateDetails is set, the message is stored
     * as the current city whatever its status.
     */
    private void onWeatherResponse(String area, boolean needLocateDetails, String s) {
        try {
            String finalMessage = BrowserUtils.appendCurrentArea(s, area);
            if (finalMessage.contains("\"status\":\"success\"")) {
                parseWeatherJson(finalMessage);
                long refreshTime = System.currentTimeMillis() + 10 * 60 * 1000;
                PreferenceStore.putString2(activity, "weather_json", finalMessage);
                PreferenceStore.setWeatherTime(activity, refreshTime);
            }
            if (needLocateDetails) {
                PreferenceStore.setCurrentCity(activity, finalMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveInstance(Bundle outState) {
        browserView.saveState(outState);
    }

    @Override
    public void setIncognito(boolean isIncognito) {
        browserView.setProgressVisible(true);
        browserView.setDesktopMode(isIncognito);
    }

    @Override
    public void clearTabs() {
        browserView.hideToolbar();
    }

    @Override
    public void onUrlLoaded(String url) {
        getCurrentTab().handleUrl(url);
    }

    /**
     * Deletes the file from both download folders and drops the manager's task, which needs a
     * bound downloadBinder. Type 1 then starts the entity again; type 2 only deletes, because
     * WifiDownloadConfirmListener saves the entity to wait for WIFI itself.
     */
    public void deleteDownloadFile(DownloadEntity entity, int type) {
        String separator = File.separator;
        FileUtils.deleteFile(AppConstants.sdcardPath + AppConstants.appFolderName + separator + AppConstants.packageNameKey + separator, entity.FileName);
        FileUtils.deleteFile(BrowserApplication.savedResult + AppConstants.downloadPath, entity.FileName);
        downloadBinder.getManager().deleteTask(entity, activity);
        if (type == 1) {
            startDownloadTask(entity);
        }
    }

    @Override
    public void showError() {
        FragmentActivity fa = (FragmentActivity) activity;
        HomeFragment hf = (HomeFragment) fa.getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
        if (hf != null) {
            hf.moveHeaderToTop();
        }
    }

    /**
     * A given tab loads the URL and is announced to the view as created; a null tab loads into the
     * current tab.
     */
    protected void openUrl(Tab tab, String url, Map<String, String> headers) {
        if (tab != null) {
            tab.loadUrl(url, headers);
            browserView.onTabCreated(tab);
        } else {
            getCurrentTab().loadUrl(url, headers);
        }
    }

    @Override
    public void onStartSession() {
        browserView.showBookmarkBar();
    }

    /**
     * Not a child tab, foreground, and no empty view on failure; may return null when tabManager
     * has no capacity.
     */
    public Tab createTab() {
        return createTab(false, true, false);
    }

    @Override
    public Tab createTab(boolean clearList, boolean fix, boolean alone) {
        return getOrCreateTab(clearList, fix, alone);
    }

    @Override
    public void onFirstLoad() {
        // Runs once per float window: after it is created, later first loads skip this.
        if (!FloatWindowManager.isFloatWindowCreated()) {
            browserView.setLoading(false);
            FloatWindowManager.createFloatWindow(activity);
            browserView.hideStatusBar();
        }
    }

    @Override
    public void onTabProgress(Tab tab, int progress) {
        browserView.onTabUpdated(tab, false);
        browserView.onTabProgress(tab);
    }

    /**
     * Each finished page calls fetchWeather, which only reaches the network once the ten-minute
     * cache has expired.
     */
    @Override
    public void onPageFinished() {
        fetchWeather();
    }

    @Override
    public void hideOverlay() {
        FragmentActivity fa = (FragmentActivity) activity;
        HomeFragment hf = (HomeFragment) fa.getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
        if (hf != null) {
            hf.moveHeaderToBottom();
        }
    }

    @Override
    public void onTabLoaded(Tab tab, boolean success) {
        browserView.onTabUpdated(tab, success);
        // History is saved from the current tab's page state, not from the tab passed in.
        saveHistoryEntry();
    }

    @Override
    public void onTabSelected(Tab tab) {
        browserView.showTab(tab);

    }

    public void setBrowserView(BrowserView browserView) {
        this.browserView = browserView;
    }

    /**
     * Removes every pending uiHandler message and callback, including feedback reposts. testNum 1
     * makes handleLaunchIntent skip restoring on the next start.
     */
    @Override
    public void closeAll() {
        uiHandler.removeCallbacksAndMessages(null);
        PreferenceStore.setTestNum(activity, 1);
        FloatWindowManager.removeFloatWindow(activity);
        for (int i = 0; i < BrowserController2.this.getTabManager().getTabCount(); i++) {
            browserView.onTabRemoved(getTabManager().getTab(i));
        }
        CleanupUtils.clearInstance();
        activity.finish();
    }

    @Override
    public Tab getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    public void showSearchBarGone() {
        browserView.closeFindBar();
    }

    @Override
    public void onLoadStart() {
        Tab nowTab = tabManager.getCurrentTab();
        browserView.onTabProgress(nowTab);
    }

    /**
     * Marks the header of every tab's home page, found by the "home"+hashCode tag, as changed.
     */
    @Override
    public void onLoadStop() {

        FragmentActivity fa = (FragmentActivity) activity;
        for (int i = 0; i < BrowserController2.this.getTabManager().getTabCount(); i++) {
            HomeFragment hf = (HomeFragment) fa.getSupportFragmentManager().findFragmentByTag("home" + getTabManager().getTab(i).hashCode());
            if (hf != null) {
                hf.markHeaderChanged();
            }
        }
    }

    @Override
    public void onDownloadRequested(Tab tab, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, int type) {
        showDownloadPrompt(tab, url, userAgent, contentDisposition, mimeType, contentLength, type);
    }

    @Override
    public void onPageStarted(Tab tab, WebView view, Bitmap favicon) {
        // The favicon is saved under the host of the WebView's current URL.
        String url = BrowserUtils.extractHost(view.getUrl());
        FileUtils.saveIcon(activity, url, favicon);
    }

    @Override
    public void onUrlChanged(Tab tab, String url, int progress) {
        browserView.setTabTitle(progress, url);
    }

    @Override
    public void onSaveSession() {
        // Native pages save their native URL instead of the WebView URL, so a native home tab and
        // a web tab give "^" + native URL + "^" + web URL.
        tabState = "";
        for (int i = 0; i < BrowserController2.this.getTabManager().getTabCount(); i++) {
            if (BrowserController2.this.getTabManager().getTab(i).isNativePage())
                tabState = tabState + "^" + BrowserController2.this.getTabManager().getTab(i).getNativePageUrl();
            else
                tabState = tabState + "^" + BrowserController2.this.getTabManager().getTab(i).getUrl();
        }
        PreferenceStore.setWebUrls(activity, tabState);
        // Restore checks the count and brings the current tab to the front
        PreferenceStore.setTabCount(activity, getTabManager().getTabCount());
        PreferenceStore.setCurrentPosition(activity, getTabManager().getCurrentIndex());
        // Lets the next handleLaunchIntent restore this session.
        PreferenceStore.setCanRestore(activity, true);
    }

    @Override
    public List<SiteEntry> getBookmarks() {
        // Builds the site list once; getHistory reloads it on every call.
        if (siteList == null) {
            loadSites();
        }
        return siteList;
    }

    @Override
    public void clearWebViewCache() {
        // Applies the settings again on every tab.
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            tabManager.getTab(i).applySettings();
        }
    }

    @Override
    public void clearFormData() {
        // CookieSyncManager.createInstance must run before getInstance; session and persistent
        // cookies are removed and the change is synced.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public DownloadEntity2 getScriptStore() {
        return weatherInfo;
    }

    public void resetView() {
        browserView.resetView();
    }

    @Override
    public void hideDialogs() {
        browserView.showLoading2();
    }

    @Override
    public void onStop() {
        // The static window-mode flag or the stored preference leaves desktop mode through
        // setDesktop(false).
        if (FictionConfig.windowMode) {
            setDesktop(false);
        } else {
            if (FictionConfig.isWindowMode(activity)) {
                setDesktop(false);
            }
        }
    }

    @Override
    public void onCreate() {
        browserView.hideStatusBar();
    }

    @Override
    public WebViewHolder getDownloadHelper() {
        return popupManager;
    }

    public void adjustVolume(int amount) {
        browserView.getWebSettings().scrollPage(amount);
    }

    @Override
    public void onResumeView() {
        browserView.refreshMenu();
    }

    @Override
    public BrowserView getView() {
        return browserView;
    }

    @Override
    public void onDestroyView() {
        browserView.resetContentTopMargin();
    }

    /**
     * Unlike getBookmarks, this reloads the site list from the store on every call.
     */
    @Override
    public List<SiteEntry> getHistory() {
        loadSites();
        return siteList;
    }

    /**
     * Records the current page only when it allows history, has a non-empty title and passes
     * isHistoryUrl. It is skipped while noCacheOpen is on and for the server's site page. Search
     * URLs get weight 0 and others 1. Entries are written with type 1, the type closeDatabase
     * deletes. A full database shows a toast, and other database errors are swallowed.
     */
    public void saveHistoryEntry() {
        PageState state = getCurrentTab().getPageState();
        try {
            if (!state.noHistory) {
                String title = state.title;
                if (title != null && !title.equals("") && AppConstants.isHistoryUrl(state.url)) {
                    UrlEntity entity = new UrlEntity();
                    entity.setUrl(state.url);
                    entity.setTitle(state.title);
                    entity.setTimestamp(System.currentTimeMillis());
                    entity.setType(1);
                    if (BrowserUtils.isSearchUrl(entity.getUrl())) {
                        entity.setWeight(0);
                    } else {
                        entity.setWeight(1);
                    }
                    entity.setOrderby(0L);
                    try {
                        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
                        if (db == null) {
                            return;
                        }
                        String url = entity.getUrl();
                        if (!BrowserMenuDialog.noCacheOpen
                                && !url.startsWith(ServerConfig.getInstance().getServerUrl() + "/site.aspx")) {
                            new HistoryDao(db, activity).saveHistory(entity, false);
                        }
                    } catch (SQLiteFullException e) {
                        Toast.makeText(activity, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoDownload(VideoTaskEvent event) {
        browserView.setBrowserListener(event);
    }

    @Override
    public void onTabRemoved(Tab tab) {
        browserView.hideHistoryView();
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        browserView.setLoading(isLoading);
    }

    @Override
    public boolean isFirstRun() {
        FragmentActivity fa = (FragmentActivity) activity;
        HomeFragment hf = (HomeFragment) fa.getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
        return hf != null && hf.isHeaderExpanded();
    }

    @Override
    public void onFinish() {
        browserView.refreshTitleBar();
    }

    @Override
    public void onTitleReceived(String title) {
        getCurrentTab().updateTitle(title);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void showProgress() {
        // The loading view is not shown over a visible download prompt.
        if (!hasDialogShowing()) {
            browserView.showLoading();
        }
    }

    @Override
    public void onTabFocused(Tab tab) {
        browserView.updateTabIndex(tab, 0);
    }

    @Override
    public void dismissProgress() {
        // Hides the loading view, restores the loading state, removes the float window and
        // refreshes the menu.
        browserView.hideLoading();
        browserView.setLoading(true);
        FloatWindowManager.removeFloatWindow(activity);
        browserView.refreshMenu();
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        browserView.onConfigurationChanged(newConfig);
    }

    @Override
    public void showCustomViewFromHost(View view, WebChromeClient.CustomViewCallback callback) {
        browserView.showFullscreenView(view, callback);
    }

    @Override
    public void loadUrl(Tab tab, String url) {
        openUrl(tab, url, null);
    }

    @Override
    public void clearState() {
        browserView.showErrorView();
    }

    @Override
    public void onSearch(String url) {
        browserView.showToast(url);
    }

    @Override
    public boolean isPrivate() {
        return browserView.isFullscreen();
    }

    @Override
    public void onNewIntentReceived(Intent intent) {
        handleLaunchIntent(intent);
    }

    /**
     * Sets connectType from current connectivity (0 WIFI, 1 other, unchanged when unknown) and
     * adds the task before checking the service, so downloadBinder must already be bound. A
     * stopped service is bound again and started, in the foreground from API 26. Non-type-2
     * downloads raise the download notice; any exception shows the failure toast.
     */
    public void startDownloadTask(DownloadEntity entity) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            browserView.closeFindBar();
            Boolean isWifiConnected = BrowserUtils.getNetworkConnectivity(activity);
            if (isWifiConnected != null)
                entity.connectType = isWifiConnected ? 0 : 1;
            downloadBinder.getManager().addTask(entity, activity);
            if (!ServiceUtils.isServiceRunning(activity.getApplicationContext(), DownloadService.class.getName())) {
                Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
                activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            }
            if (entity.downloadType != 2) {
                PreferenceStore.setShowDownloadNotice(activity, true);
                browserView.showSearch();
            }
        } catch (Exception e) {
            if (activity != null)
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void closeTab(Tab tab) {
        // A null tab is ignored; otherwise the view is told it closed and tabManager selects it.
        if (tab != null) {
            browserView.onTabClosed(tab);
            tabManager.selectTab(tab);
        }
    }

    @Override
    public void onTabDestroyed(Tab tab) {
        browserView.hideCustomView();
    }

    @Override
    public void showAddressBar() {
        browserView.showInputViews();
    }

    /**
     * Stops a second onUrlEntered from running while one is in progress; both branches clear it.
     */
    private boolean downloadBlocked;

    @Override
    public void onUrlEntered(String url) {
        if (downloadBlocked) {
            return;
        }
        downloadBlocked = true;
        // The file name is the last path segment without its query, so ".../get/app.apk?v=2" gives
        // "app.apk".
        String filename = url.substring(url.lastIndexOf("/") + 1);
        if (filename.contains("?")) {
            filename = filename.substring(0, filename.indexOf("?"));
        }
        File file = new File(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator + filename);
        // A file already in the download folder that the package manager can read as an APK is
        // offered for install instead of downloading again.
        if (file.exists() && activity.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES) != null) {
            showInstallDialog(file);
            downloadBlocked = false;
            return;
        } else {
            Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
            Uri source = Uri.parse(url);
            DownloadEntity entity = new DownloadEntity(source.toString());
            entity.downloadType = 0;
            entity.FileName = filename;
            startDownloadTask(entity);
            downloadBlocked = false;
        }
    }

    public void onFullscreenExit() {
        browserView.exitFullscreen();
    }

    @Override
    public void reloadAll() {
        browserView.reload();
    }

    @Override
    public void closeDatabase() {
        // Only with an open history store are the type 1 history entries deleted and the shared
        // database closed.
        HistoryDao dao = historyDao;
        if (dao != null) {
            dao.deleteByType(1);
            DatabaseManager.getInstance().close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tab tab = getCurrentTab();
        // Request 111 is the file chooser and -1 is Activity.RESULT_OK. Any other result answers
        // both callbacks with null, which releases the WebView's pending chooser request.
        if (requestCode == 111 && resultCode != -1) {
            if (tab.getUploadMessage() != null) {
                tab.getUploadMessage().onReceiveValue(null);
            }
            if (tab.getUploadMessages() != null) {
                tab.getUploadMessages().onReceiveValue(null);
            }
        } else if (requestCode == 111) {
            ValueCallback callback = tab.getUploadMessages();
            ValueCallback<Uri> singleCallback = tab.getUploadMessage();
            Intent chooserIntent = tab.getChooserIntent();
            String photoPath = tab.getCameraPhotoPath();
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 21 the single-Uri callback is used; from 21 the array callback,
                // preferring the camera photo path over the chooser result. A missing or
                // nonexistent file answers the array callback with null; below 21 it returns
                // without answering the callback
                if (sdkInt < 21) {
                    if (singleCallback == null) {
                        return;
                    }
                    String path = ImageIntents.getResultPath(getContext(), chooserIntent, data);
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        return;
                    }
                    singleCallback.onReceiveValue(Uri.fromFile(new File(path)));
                } else if (sdkInt >= 21) {
                    if (callback == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(photoPath)) {
                        photoPath = ImageIntents.getResultPath(getContext(), chooserIntent, data);
                    }
                    if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
                        callback.onReceiveValue(null);
                        return;
                    }
                    callback.onReceiveValue(new Uri[]{Uri.fromFile(new File(photoPath))});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request 88 with result 89 pushes the stored text size to every tab.
        if (requestCode == 88 && resultCode == 89) {
            int textSize = PreferenceStore.getTextSize(activity);
            for (int i = 0; i < tabManager.getTabCount(); i++) {
                tabManager.getTab(i).setTextSize(textSize);
            }
        }
        if (requestCode == 1070 && resultCode == 1070) {
            browserView.showBookmarkBar();
        }
        // Requests 1000 and 0 with result 90 load the returned "result" text into the current tab;
        // a missing or empty result is ignored.
        if (requestCode == 1000 && resultCode == 90) {
            String result;
            if (data != null) {
                result = data.getStringExtra("result");
            } else {
                result = "";
            }
            if (result != null && !"".equals(result)) {
                loadUrlInTab(tab, result);
            }
        }
        if (requestCode == 0 && resultCode == 90) {
            String result;
            if (data != null) {
                result = data.getStringExtra("result");
            } else {
                result = "";
            }
            if (result != null && !"".equals(result)) {
                loadUrlInTab(tab, result);
            }
        }
        // The city picker result requests weather for the city and district, labelled with the
        // district when non-empty and with the city otherwise.
        if (requestCode == 110 && resultCode == -1 && data != null && data.getExtras() != null) {
            String city = data.getStringExtra("city");
            String district = data.getStringExtra("district");
            requestWeather(ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=19&city=" + city + "&area="
                    + district, !district.isEmpty() ? district : city, false);
        }
        // Request 5002 notifies the view only once the camera permissions are actually held; 5003
        // goes to the current tab.
        if (requestCode == 5002) {
            if (EasyPermissions.hasPermissions(activity, Permissions.cameraPermissions)) {
                browserView.onPermissionGranted();
            }
        } else if (requestCode == 5003) {
            tab.onPermissionSettingsResult();
        }
        // A successful return from request 601 runs the update check.
        if (requestCode == 601 && resultCode == -1) {
            new AppUpdater(activity, R.drawable.icon, 1, null).checkUpdate();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // resumeTimers acts on every WebView in the process, so timers paused in onPause are
            // restarted before teardown.
            BrowserWebView current = tabManager.getCurrentTab().webView;
            webView = current;
            if (current != null) {
                current.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases exactly what the constructor set up: the service binding and the three
        // receivers.
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(downloadReceiver);
        activity.unregisterReceiver(mediaReceiver);
        activity.unregisterReceiver(networkReceiver);
        browserView.onTabRemoved(tabManager.getCurrentTab());
        AdManager.getInstance().releaseFullScreenVideo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In window mode, the volume up (24) and down (25) keys scroll the reader instead, and the
        // key is consumed; otherwise the view handles the key.
        if (FictionConfig.windowMode) {
            if (keyCode == 24) {
                adjustVolume(1);
                return true;
            }
            if (keyCode == 25) {
                adjustVolume(0);
                return true;
            }
        }
        return browserView.handleKey(keyCode, event);
    }

    @Override
    public void onPause() {
        try {
            // pauseTimers is process-wide and stops timers in all WebViews, and onResume undoes
            // it; the feedback reposts are also removed here.
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        browserView.onPause();
        FloatWindowManager.hideFloatWindow(activity);
        if (uiHandler != null && feedbackTask != null) {
            uiHandler.removeCallbacks(feedbackTask);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results for 5002 go to the view and 5003 to the current tab; others are
        // ignored.
        if (requestCode != 5002) {
            if (requestCode == 5003) {
                getCurrentTab().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            browserView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        try {
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                // A tab marked paused keeps its WebView paused, but timers are always resumed and
                // the stored user agent is applied again.
                if (!getCurrentTab().isPaused()) {
                    webView.onResume();
                }
                webView.resumeTimers();
                tabManager.getCurrentTab().setUserAgent(PreferenceStore.getUaStatus(activity), true);
            }
        } catch (Exception e) {
        }
        if (needRefresh) {
            browserView.showBookmarkBar();
            needRefresh = false;
        }
        browserView.onResume();
        if (PreferenceStore.isFeedback(activity)) {
            startFeedbackPolling();
        }
        updateSearchEngineMenu();
        try {
            // With appState 2, a pause longer than getSplash2Interval minutes (30 gives 1800000
            // ms) shows the splash ad, sends the current tab home, saves the other tabs' hash
            // codes and clears the cache
            if (BrowserApplication.appState == 2) {
                if (ConfigPrefs.isRecordUserActionOn(activity))
                    HttpClient.get(activity, SearchUrlTracker.buildReportUrl(activity, "return"));
                long time = PreferenceStore.getPauseTime(getActivity());
                // A recorded pause time older than the interval (minutes times 60000 ms) triggers
                // the reset; the pause time is cleared first, so it runs once per long pause.
                if (time > 0 && System.currentTimeMillis() - time > ConfigPrefs.getSplash2Interval(activity) * 60 * 1000) {
                    PreferenceStore.clearPauseTime(getActivity());
                    AdManager.getInstance().showSplashAd(activity, 2);
                    getCurrentTab().goHome();
                    // The hash codes of all tabs except the current one are saved; they are the
                    // same values used in the "home"+hashCode fragment tags.
                    List<String> dels = new ArrayList<>();
                    for (int i = 0; i < tabManager.getTabCount(); i++) {
                        String tabHashCodeTemp = "" + tabManager.getTab(i).hashCode();
                        if (!("" + getCurrentTab().hashCode()).equals(tabHashCodeTemp)) {
                            dels.add(tabHashCodeTemp);
                        }
                    }
                    PreferenceStore.saveHistoryList(getActivity(), dels);
                    CacheCleaner.clearCache(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabAdded(Tab tab) {
        browserView.onTabCreated(tab);
    }

    @Override
    public TabManager getTabManager() {
        return tabManager;
    }

    @Override
    public void setDesktop(boolean isPrivate) {
        // Only window mode refreshes navigation, resets the reader with the given flag and hides
        // the status bar.
        if (FictionConfig.windowMode) {
            browserView.refreshNavigation();
            browserView.getWebSettings().resetReader(isPrivate);
            browserView.hideStatusBar();
        }
    }

    @Override
    public void refreshAll() {
        browserView.showSearch();
    }

    /**
     * An image was saved somewhere: the notice dots are shown again
     */
    @Override
    public void onFinishSession() {
        browserView.showSearch();
    }

    /**
     * The reader was opened for the first time: it offers to add the book
     */
    @Override
    public void onNewIntent() {
        browserView.showAddBookGuide();
    }

    @Override
    public void showMenuPanel() {
        browserView.showMenu();
    }

    @Override
    public void onStart() {
        FictionReadFragment settings = browserView.getWebSettings();
        settings.startReading();
        browserView.showBookmarks();

    }

    @Override
    public void openDrawer() {
        browserView.showBookmarks();
    }

    @Override
    public void onStartIntent(Intent intent) {
        // Checked in order and the first match wins: defaulturl opens SetDefaultActivity, then the
        // "url" extra, then a scan result, then the intent data. The change-language restart and
        // the game extras run only when none of these matched.
        if (intent == null) {
            return;
        }
        if (intent != null && intent.getStringExtra("defaulturl") != null) {
            Intent defaultIntent = new Intent(activity, SetDefaultActivity.class);
            defaultIntent.putExtra("from", "1");
            DeviceUtils.startActivitySafely(activity, defaultIntent);
            return;
        }
        if (intent != null && intent.getStringExtra("url") != null) {
            String url = intent.getStringExtra("url");
            loadUrlInTab(getCurrentTab(), url);
            return;
        }
        String scanResult = intent.getStringExtra("zxing_result");
        if (intent != null && scanResult != null && !"".equals(scanResult)) {
            // The scan text is URL-encoded and appended to the search URL
            String url = ServerConfig.getInstance().getSearchUrl(activity) + Uri.encode(scanResult);
            loadUrlInTab(getCurrentTab(), url);
            return;
        }
        if (intent != null && intent.getData() != null) {
            String dataString = intent.getDataString();
            loadUrlInTab(getCurrentTab(), dataString);
            return;
        }
        Intent restartIntent = new Intent();
        // closeAll finishes this activity before BrowserActivity is started again.
        if (intent.getBooleanExtra("changeLanguage", false)) {
            closeAll();
            restartIntent.setClass(BrowserApplication.getInstance(), BrowserActivity.class);
            DeviceUtils.startActivitySafely(activity, restartIntent);
        }
        if (intent.getStringExtra("gamesdk") != null) {
            String type = intent.getStringExtra("gameType");
            String gameUrl = intent.getStringExtra("gameUrl");
            if (type != null && !type.equals("") && !type.equals("1") && type.equals("2")) {
                openGameList(gameUrl, 1);
            }
        }
    }

    @Override
    public void onWebViewAttached(WebView webView) {
        browserView.attachWebView(webView);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void showNavBar() {
        browserView.showNavBar();
    }

    /**
     * Shows position as the current tab's index
     */
    @Override
    public void switchToTab(int position) {
        BrowserView view = browserView;
        view.updateTabIndex(view.getCurrentTab(), position);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        browserView.setProgress2(newProgress);
        browserView.onProgressChanged(newProgress);
    }

    @Override
    public void resetOtherTabs() {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            if (getTabManager().getTab(i) != getCurrentTab()) {
                HomeFragment hf = (HomeFragment) fragmentManager.findFragmentByTag("home" + getTabManager().getTab(i).hashCode());
                if (hf != null) {
                    hf.resetScroll();
                }
            }
        }
    }

    @Override
    public FictionReadFragment getSettingsStore() {
        return browserView.getWebSettings();
    }

    @Override
    public void clearHistory() {
        BrowserView view = browserView;
        view.showTabMenu(view.getCurrentTab());
    }

    @Override
    public void onBackPressed() {
        BrowserView bv = browserView;
        if (bv != null) {
            bv.hideNavBar();
        }
    }

    @Override
    public void onTitleChanged(Tab tab, String title) {
        browserView.showTabMenu(tab);
    }

    @Override
    public void showTabs() {
        browserView.showTabs();
    }

    @Override
    public void onTabCount() {
        HomeFragment home = getCurrentTab().getHomePage();
        if (home != null) {
            home.onHomeSelected();
        }
    }

    @Override
    public void pauseView() {
        browserView.hideKeyboard();
    }

    @Override
    public boolean hasDialogShowing() {
        // Only the download prompt counts; the install dialog is not checked.
        AlertDialog dialog = downloadDialog;
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onRestoreSession(Bundle inState) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    int getMaxCount() {
        return 20;
    }

    interface IntentHandler {
        void handle(Intent intent);
    }

    /**
     * One-shot listener started by fetchWeather when a city is already chosen. A located city
     * becomes the current city; otherwise the IP lookup chain starts. It always unregisters itself
     * and stops the shared client.
     */
    private class IpLocateListener implements com.baidu.location.BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                com.baidu.location.Address address = location.getAddress();
                if (address != null && address.city != null) {
                    PreferenceStore.setCurrentCity(activity, address.city);
                } else {
                    fetchIpLocation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BrowserApplication.locationClient.unRegisterLocationListener(this);
            BrowserApplication.locationClient.stop();
        }

        @Override
        public void onConnectHotSpotMessage(String message, int code) {
        }
    }

    /**
     * One-shot listener used when no city is chosen. With city and district it requests weather
     * for the resolved area, labelled with the city when the area is empty, and stores the city.
     * Without them it requests the bare URL with needLocateDetails set, so the response becomes
     * the current city.
     */
    private class WeatherLocateListener implements com.baidu.location.BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                String weatherUrl = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=19";
                com.baidu.location.Address address = location.getAddress();
                if (address != null) {
                    String city = address.city;
                    if (city != null) {
                        String district = address.district;
                        if (district != null) {
                            String area = BrowserUtils.resolveRegion(city, district);
                            String url = weatherUrl + "&city=" + city + "&area=" + area;
                            requestWeather(url, area.isEmpty() ? city : area, false);
                            PreferenceStore.setCurrentCity(activity, city);
                        } else {
                            requestWeather(weatherUrl, "", true);
                        }
                    } else {
                        requestWeather(weatherUrl, "", true);
                    }
                } else {
                    requestWeather(weatherUrl, "", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BrowserApplication.locationClient.unRegisterLocationListener(this);
            BrowserApplication.locationClient.stop();
        }

        @Override
        public void onConnectHotSpotMessage(String message, int code) {
        }
    }

    /**
     * Mounting and scanning set savedCount to 100. Removal, unmounting and bad removal set it to 0
     * and the download position to 2.
     */
    class MediaStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                BrowserApplication.savedCount = 100f;
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                BrowserApplication.savedCount = 100f;
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                BrowserApplication.savedCount = 100f;
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action) ||
                    Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                    Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                BrowserApplication.savedCount = 0f;
                PreferenceStore.setDownloadPosition(activity, 2);
                // Pauses only when the working path is the external app folder. It opens the
                // download store if needed and sends the selected-fragment broadcast once per
                // paused task.
                if (AppConstants.tempPath.equals(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator)) {
                    if (downloadDao == null) {
                        app.database.DatabaseManager manager = app.database.DatabaseManager.getInstance(activity);
                        SQLiteDatabase db = manager.getDatabase();
                        if (null != db) {
                            downloadDao = new DownloadStore(db, activity);
                        }
                    }
                    if (downloadDao == null) {
                        return;
                    }
                    List<DownloadEntity> data = downloadDao.getUnfinishedFiles(3);
                    for (DownloadEntity item : data) {
                        if (null != downloadBinder) {
                            downloadBinder.getManager().pauseTask(item, activity);
                            sendSelectedFragmentBroadcast();
                        }
                    }
                    AppConstants.tempPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
                }
            }
        }
    }

}
