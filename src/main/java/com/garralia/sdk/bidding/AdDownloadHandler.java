/*
 * Handles what happens when a bid ad is shown or clicked. It fires the impression and click
 * tracking URLs, then uses the bid's landingPageType to open a deeplink, a web landing page or an
 * installed app, or to download and install an APK. The download path caches the APK under a name
 * derived from the download URL and shows a progress notification whose tap is routed back through
 * DownloadMessageCallback. It then hands the finished file to the system installer, and a
 * PackageAddedReceiver waits for the install broadcast to turn the notification into a
 * tap-to-launch one. Each download click overwrites the progressNotifier, downloader and
 * packageReceiver fields, so one instance tracks only its latest download.
 */
package com.garralia.sdk.bidding;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garralia.sdk.ads.activity.H5Activity;
import com.garralia.sdk.ads.activity.VoidCallback;
import com.garralia.sdk.base.util.AppInfo;
import com.garralia.sdk.download.progress.Callback;
import com.garralia.sdk.download.progress.DownloadRequest;
import com.garralia.sdk.download.progress.MainThreadForwarder;
import com.garralia.sdk.download.progress.Md5Hasher;
import com.garralia.sdk.download.progress.ProgressNotifier;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.error.ImageError;
import com.garralia.sdk.base.net.http.HttpExecutor;
import com.garralia.sdk.base.net.request.ReportRequest;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.interfaces.common.STTFileProvider;
import com.garralia.sdk.interfaces.common.STTReceiver;
import com.evvitor.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ad downloader.
 */
public final class AdDownloadHandler {

    /**
     * Shared by all instances. Each download click takes the next value, so the first is 100001,
     * and passes it to the PendingIntent and the ProgressNotifier. Intent equality ignores extras,
     * so distinct request codes keep PendingIntent.getBroadcast from handing every download the
     * same PendingIntent.
     */
    static final AtomicInteger requestCodeCounter = new AtomicInteger(100000);
    /**
     * download notifier
     */
    private ProgressNotifier progressNotifier;

    /**
     * download request
     */
    private DownloadRequest downloader;

    /**
     * listener for packageReceiver
     */
    private PackageAddedReceiver packageReceiver;
    /**
     * Registers a new PackageAddedReceiver for packageName on the application context, listening
     * for package added and replaced broadcasts. Any earlier receiver held in the field is dropped
     * first, so this field tracks at most one. Returns false only when registration throws.
     */
    private boolean registerPackageReceiver(String packageName) {
        if (packageReceiver != null) {
            // The receiver may already have unregistered itself after a matching install, and
            // unregistering it again throws, which is why the failure is caught and ignored.
            try {
                SdkManager.getAppContext().unregisterReceiver(packageReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            packageReceiver = null;
        }
        if (packageReceiver == null) {
            packageReceiver = new PackageAddedReceiver(packageName, progressNotifier);
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // match none of them.
            intentFilter.addDataScheme("package");
            SdkManager.getAppContext().registerReceiver(packageReceiver, intentFilter);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set from requestCodeCounter at the start of each download; the download callback reads it
     * only for logging.
     */
    int requestCode;

    /**
     * Only the first bid is used, so the response must hold at least one bid. The URLs are sent
     * without waiting for results.
     */
    public final void reportImpression(BidResponse response) {
        BidResponse.Bid bid = response.bids.get(0);
        List<String> impressionUrls = bid.impressionUrls;
        reportUrls("exp", impressionUrls);
    }

    /**
     * deal just one click
     */
    public final void handleClick(BidResponse response, final ClickCallback callback) {
        // Reports the click URLs first, then chooses one action from landingPageType in fixed
        // order: 3 opens the deeplink, 2 (isDownload) takes the download path, and 1 opens the
        // landing page. Any other value, such as the parser's default of -1, only reports the
        // click and calls neither callback method.
        final Context context = response.adContext.request.context;
        BidResponse.Bid bid = response.bids.get(0);
        List<String> clickUrls = bid.clickUrls;
        reportUrls("clk", clickUrls);
        boolean toAppstore = bid.landingPageType == 3;
        boolean toDownload = bid.isDownload();
        boolean toLandingpage = bid.landingPageType == 1;

        if (toAppstore) {
            openAppStore(response, callback, context, bid);
            return;
        }

        if (toDownload) {
            openAppByPackageName(bid, callback);
            return;
        }

        if (toLandingpage) {
            openLandingPage(callback, context, bid);
        }
    }

    /**
     * Sends one HttpExecutor request per URL and returns at once. Outcomes are only logged, tagged
     * with the event label, and nothing is retried. A null or empty list just logs and returns.
     */
    private void reportUrls(final String event, List<String> reportUrls) {
        if (reportUrls == null || reportUrls.size() == 0) {
            Logger.debug("AIHDLER", "ret");
            return;
        }

        int size = reportUrls.size();

        for (int i = 0; i < size; i++) {
            final String reportUrl = reportUrls.get(i);
            ReportRequest reportRequest = new ReportRequest(reportUrl, new ImageCallbacks.ImageLoadListener() {
                @Override
                public void onLoad(Object response) {
                    Logger.debug("AIHDLER", "res(" + event + ") , reportUrl = " + reportUrl);
                }
            }, new ImageCallbacks.ErrorListener() {
                @Override
                public void onError(ImageError error) {
                    Logger.debug("AIHDLER", "err(" + event + ") , error.errorCode = " + error.getErrorCode() + ", reportUrl = " + reportUrl);
                }
            }, (byte) 0);
            HttpExecutor.execute(reportRequest);
        }
    }

    /**
     * A null or empty landingPage fails at once. Otherwise onComplete is deferred to the
     * VoidCallback given to startWebActivity, so it runs only when the web activity invokes it.
     */
    private void openLandingPage(final ClickCallback callback, Context context, BidResponse.Bid bid) {
        String landingPage = bid.landingPage;

        if (TextUtils.isEmpty(landingPage)) {
            callback.onFailure();
            return;
        }
        H5Activity.startWebActivity(context, bid.text.title, landingPage, new VoidCallback() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }

    /**
     * An installed app with a launch intent is simply opened. Otherwise the APK is kept in a
     * per-URL cache file. A valid cached APK is opened if its package is already installed, or
     * else sent to the installer. An invalid one is deleted, and only then does a new download
     * start. Every branch that returns normally calls callback.onComplete once, and onFailure is
     * never called here.
     */
    private void openAppByPackageName(BidResponse.Bid bid, final ClickCallback callback) {
        final Context appContext = SdkManager.getAppContext();
        String downloadUrl = bid.downloadUrl;
        String bundle = bid.bundle;

        // step 1 check installed ?
        if (AppInfo.isInstalled(appContext, bundle)) {
            Intent intent = appContext.getPackageManager().
                    getLaunchIntentForPackage(bundle);
            // A package with no launcher activity gives a null intent even when installed, and the
            // code then falls through to the download steps.
            if (intent != null) {
                // Starting an activity from the application context, outside any activity,
                // requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                callback.onComplete();
                return;
            }
        }

        String adTitle = bid.text.title;

        // step 2 : start download task
        requestCode = requestCodeCounter.incrementAndGet();
        // getExternalCacheDir returns null when shared storage is unavailable, and the internal
        // cache directory is used then.
        File externalCacheDir = appContext.getApplicationContext().getExternalCacheDir();

        File cacheDir;

        if (externalCacheDir == null) {
            cacheDir = appContext.getApplicationContext().getCacheDir();
        } else {
            cacheDir = externalCacheDir;
        }

        File downloadCacheDir = new File(cacheDir, "stt_download");

        // The name is derived from the download URL, not the package, so the same URL always maps
        // to the same 32-hex-digit .apk file, and a repeated click can reuse an earlier download.
        String packageNameMd5 = Md5Hasher.md5Hex(downloadUrl);
        String name = packageNameMd5 + ".apk";
        File file = new File(downloadCacheDir, name);
        if (file.exists()) {
            // check whether installed
            try {
                // Any failure while parsing, checking or installing is caught, and the code falls
                // through to a new download under the same file name.
                ApkParser apkParser = ApkParser.parse(file);
                if (apkParser.isValid()) {
                    String packageName = apkParser.getPackageName();
                    if (AppInfo.isInstalled(SdkManager.getAppContext(), packageName)) {
                        openApp(packageName);
                        callback.onComplete();
                        return;
                    }
                    installApk(appContext, file);
                    callback.onComplete();
                    return;
                }
                // Reached only when the cached file does not parse as a valid APK; deleting it
                // lets the new download start over.
                file.delete();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // This intent is delivered when the progress notification is tapped. The packageName extra
        // holds the cache file name, not a package name, and DownloadMessageCallback only logs it.
        Intent intent = new Intent();
        intent.putExtra("apkUrl", downloadUrl);
        intent.putExtra("apkPath", file.getAbsolutePath());
        intent.putExtra("packageName", name);
        intent.setAction("com.garralia.sdk.CLICK");
        // On Android 8 and later, implicit broadcasts do not reach manifest-declared receivers, so
        // the receiver class is named explicitly.
        intent.setClass(appContext, STTReceiver.class);// required

        // Registered again on every download click. DownloadMessageCallback unregisters it only
        // after it opens an app that is already installed.
        STTReceiver.registerCallback("com.garralia.sdk.CLICK", new DownloadMessageCallback());

        // Android 12 and later require every PendingIntent to declare mutability, hence
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // 设置参数
        progressNotifier = new ProgressNotifier(appContext, requestCode,
                pendingIntent, packageNameMd5,
                TextUtils.isEmpty(adTitle) ? "" : adTitle,
                "正在下载...", R.drawable.sttsdk_download);

        // 执行下载任务
        DownloadRequest.DownloadRequestBuilder builder = new DownloadRequest.DownloadRequestBuilder(appContext);
        // The builder serves only as a field holder here. The request below receives just the
        // fields copied from it one by one.
        builder.url = downloadUrl;
        builder.directory = downloadCacheDir.getAbsolutePath();
        builder.fileName = name;
        // wifiOnly false lets the download also run over mobile data.
        builder.wifiOnly = false;
        builder.threads = 3;
        builder.retryCount = 3;
        builder.notifier = progressNotifier;
        builder.callback = new Callback() {
            @Override
            public void onFile(File file) {
                // The installer is launched as soon as a finished file arrives, and the result of
                // installApk is not checked.
                if (file != null && file.exists()) {
                    Logger.debug("AIHDLER", "ONCP P1 = " + file.getAbsolutePath() + " , p2 = " + requestCode);
                    installApk(appContext, file);
                }
            }

            @Override
            public void onFinish() {
                // do nothing
            }

            @Override
            public void onClose() {
                // do nothing
            }

            @Override
            public void onProgress(int progress, long speed, long remain) {
                super.onProgress(progress, speed, remain);
            }

            @Override
            public void onMessage(int code, String msg) {
                Logger.debug("AIHDLER", "ONERCD p1 = " + code + " , p2 = " + msg);
            }
        };

        DownloadRequest request = new DownloadRequest();
        if (!TextUtils.isEmpty(builder.tag)) {
            request.tag = builder.tag;
        }
        request.url = builder.url;
        if (!TextUtils.isEmpty(builder.fileName)) {
            // MD5 hex digits never include p or k, so the only "apk" in the name is the extension:
            // <md5>.apk becomes <md5>.tmp.
            builder.fileName = builder.fileName.replace("apk", "tmp");
        }
        request.fileName = builder.fileName;
        request.directory = builder.directory;
        request.description = builder.description;
        request.md5 = builder.md5;
        request.wifiOnly = builder.wifiOnly;
        request.priority = builder.priority;
        request.retryCount = builder.retryCount;
        request.notifier = builder.notifier;
        request.threads = builder.threads;
        if (request.notifier != null) {
            // 有通知时由转发器同时更新通知
            request.callback = new MainThreadForwarder(builder.callback, builder.notifier);
        } else {
            request.callback = builder.callback;
        }
        request.headers.putAll(builder.headers);
        downloader = request;
        "start enter, isStarted = ".concat(String.valueOf(request.manager.started.get()));
        request.manager.start(request);
        Toast.makeText(appContext, "开始下载", Toast.LENGTH_SHORT).show();

        // At this point onComplete means the download was started. Installation comes later, from
        // onFile or from a notification tap.
        callback.onComplete();
    }

    /**
     * message callback for click on notification
     */
    final class DownloadMessageCallback implements Handler.Callback {

        /**
         * Expects the tap intent as msg.obj and ignores other objects and other actions. A missing
         * or empty apkUrl extra ends the handling, and the method returns true in every case.
         */
        @Override
        public boolean handleMessage(Message msg) {

            if (msg != null) {
                Object obj = msg.obj;
                if (obj != null && obj instanceof Intent) {
                    Intent intent = (Intent) obj;
                    if (intent != null) {
                        String action = intent.getAction();
                        if ("com.garralia.sdk.CLICK".equals(action)) {
                            try {
                                String p1 = intent.getStringExtra("apkUrl");
                                String p2 = intent.getStringExtra("apkPath");
                                String p3 = intent.getStringExtra("packageName");

                                Logger.debug("AIHDLER", "p1 = " + p1 + " , p2 = " + p2 + " , p3 = " + p3);

                                if (TextUtils.isEmpty(p1)) {
                                    return true;
                                }
                                File file = new File(p2);
                                if (file.exists()) {
                                    // When the APK is valid and its package is installed, the app
                                    // is opened, the notification cancelled and this callback
                                    // unregistered. Otherwise, including when the APK is not
                                    // valid, execution reaches installApk and the callback stays
                                    // registered for later taps.
                                    ApkParser apkParser = ApkParser.parse(file);
                                    if (apkParser.isValid()) {
                                        try {
                                            String packageName = apkParser.getPackageName();
                                            if (AppInfo.isInstalled(SdkManager.getAppContext(), packageName)) {
                                                openApp(packageName);
                                                // progressNotifier is the field set by the most
                                                // recent download click, so this cancels that
                                                // download's notification.
                                                progressNotifier.notificationManager.cancel(progressNotifier.notificationId);
                                                STTReceiver.unregisterCallback("com.garralia.sdk.CLICK");
                                                return true;
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    installApk(SdkManager.getAppContext(), file);
                                } else {
                                    Toast.makeText(SdkManager.getAppContext(), "文件丢失!", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Opens the system installer for file and returns whether it was started. It returns false
     * when no URI can be built or no activity resolves the intent. On success it also registers a
     * PackageAddedReceiver for the APK's package, and the result of that registration does not
     * change the return value.
     */
    final boolean installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getPackageName() + ".stt.fileprovider";
                Uri apkUri = STTFileProvider.getUriForFile(context, authority, file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //判断是否可以启动安装窗口
        boolean installerNotified = (context.getPackageManager().resolveActivity(intent, 0) != null);

        // A null resolveActivity result means no installer can handle the intent, and
        // startActivity would then throw ActivityNotFoundException. So the code only logs and
        // returns false.
        if (installerNotified) {
            try {
                context.startActivity(intent);
                // The APK is parsed again here to learn which package to wait for. If it is not
                // valid, no receiver is registered but true is still returned.
                ApkParser apkParser = ApkParser.parse(file);
                if(apkParser.isValid()){
                    registerPackageReceiver(apkParser.getPackageName());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("AIHDLER", "SYSINSTALLER NTFD");
        }
        return false;
    }

    /**
     * Opens bid.deeplinkUrl through the requesting activity. Any exception, such as a null URL or
     * no matching activity, falls back to the landing page, which then decides between onFailure
     * and onComplete.
     */
    private void openAppStore(BidResponse response, final ClickCallback callback, final Context context, BidResponse.Bid bid) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(bid.deeplinkUrl));
            response.adContext.request.activity.startActivity(intent);
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            openLandingPage(callback, context, bid);
        }
    }

    /**
     * for intent to open a app
     */
    public static void openApp(String packageName) {
        // Launches the package's launcher activity from the application context when one exists. A
        // missing launch intent does nothing, and any exception is only printed, so callers get no
        // failure signal.
        try {
            Context context = SdkManager.getAppContext();
            Intent intent = context.getPackageManager().
                    getLaunchIntentForPackage(packageName);

            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onFailure is raised only by openLandingPage when there is no landing page URL, including
     * after a failed deeplink. The other click paths end with onComplete or with no call at all.
     */
    public interface ClickCallback {
        void onComplete();

        void onFailure();
    }

    /**
     * for Package broadcast
     */
    static final class PackageAddedReceiver extends BroadcastReceiver {
        public PackageAddedReceiver(String packageName, ProgressNotifier notifier) {
            this.packageName = packageName;
            this.notifier = notifier;
        }

        /**
         * The package to wait for; when it is empty, any added or replaced package matches.
         */
        private String packageName;
        private ProgressNotifier notifier;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();//获取到当前动作
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) // 判断添加动作
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) { // 判断覆盖动作
                String dataString = intent.getDataString();
                //处理成正常字符串
                if (dataString != null && dataString.startsWith("package:")) {
                    // Strips the 8-character package: prefix, so package:com.example.app becomes
                    // com.example.app.
                    dataString = dataString.substring(8);
                }

                Logger.debug("AIHDLER","p1 " + dataString + " ， p2 " + this.packageName);

                // 安装后处理，需要检查是否是需要安装的应用
                boolean match = TextUtils.isEmpty(this.packageName)
                        || (dataString != null && dataString.contains(this.packageName));

                // Matching uses contains, so a target of com.example.app also matches
                // com.example.app.pro. On a match the receiver unregisters itself, so it acts at
                // most once, then rewrites the notification text and makes the notification
                // dismissible.
                if (match) {
                    // remove self
                    SdkManager.getAppContext().unregisterReceiver(this);
                    if (notifier != null) {
                        notifier.contentText = "已经安装,点击启动!";
                        Notification.Builder builder = notifier.builder;
                        // Without a builder the new text is set but never shown.
                        if(builder != null){
                            builder.setAutoCancel(false);
                            notifier.builder.setOngoing(false);
                            notifier.refresh();
                            notifier.show();
                            notifier.post(notifier.notificationId);
                        }
                    }
                }
            }
        }
    }
}
