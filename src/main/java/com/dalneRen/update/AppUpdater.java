/*
 * Checks a remote service for a newer build of this app, then chooses among an install prompt, a
 * background download service and an in-dialog download, depending on a forced-update flag, the
 * network state and whether a complete APK is already on disk. checkUpdate parses the response
 * into the shared static updateInfo and versionName, and openApk, installOrPrompt and the APK path
 * all read these later. Worker threads and download callbacks report through the handler using
 * message codes 0 to 5, each code naming a branch of handleMessage. The static progressDialog
 * links showProgressDialog to the progress and completion messages.
 */
package com.dalneRen.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.net.http.callback.DownloadListener2;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.StringCallback;
import com.dalneRen.storage.ApkStorage;
import com.dalneRen.storage.UpdateStore;
import com.dalneRen.updateapp.DownloadNewService;
import com.dalneRen.updateapp.Updateinfo;
import com.dalneRen.view.DownloadSizeDialog;
import com.dalneRen.view.InstallDialog;
import com.dalneRen.view.UpdateProgressDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 应用更新检查工具类。
 * 负责从服务端检查新版本，并通过对话框提示用户下载安装。
 * 提供进度对话框展示下载进度。
 */
public class AppUpdater {
    /** 关联的 Activity 对象。 */
    private Activity activity;
    /** 是否检测到有新版本。 */
    private boolean hasUpdate = false;
    /** 当前应用的版本号。 */
    private int versionCode;
    /** 版本名称字符串。 */
    private static String versionName;
    /** 应用包名。 */
    private String packageName;
    /** 渠道名称。 */
    private String channel;
    /** 图标资源 ID。 */
    private int rIcon = 0;
    /** 进度对话框实例。 */
    public static UpdateProgressDialog progressDialog;
    /** 当前检测到的更新信息对象。 */
    private static Updateinfo updateInfo;
    /** 安装包大小文本描述。 */
    private static String sizeText = "7";
    /** 回调接口，通知调用方检查结果。 */
    private ReadyCallback callback;
    /** 检查类型：为 2 时在没有新版本时提示用户。 */
    private int checkType = 1;

    /**
     * 构造函数，初始化更新工具类。
     *
     * @param context    上下文对象
     * @param icon       图标资源 ID
     * @param checkType  检查类型
     * @param callback   就绪回调接口
     */
    public AppUpdater(Activity context, int icon, int checkType,
                      ReadyCallback callback) {
        this.activity = context;
        this.rIcon = icon;
        this.checkType = checkType;
        this.callback = callback;
        try {
            this.packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            this.versionCode = pi.versionCode;
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            // A null metaData bundle gives an empty channel, and the channel is later sent as a
            // query parameter.
            this.channel = appInfo.metaData != null ? appInfo.metaData.getString("UMENG_CHANNEL") : "";
        } catch (Exception e) {
            // On any lookup failure the fields get fallback values, so checkUpdate still builds a
            // request with an empty package name and version 0.
            packageName = "";
            versionCode = 0;
            channel = "";
        }

        // The static updateInfo is replaced on every construction, so the static methods always
        // see the one from the newest instance.
        updateInfo = new Updateinfo();

        // hasUpdate is still false at this point; a true result is reported only from checkUpdate
        // once a download URL is known.
        if (this.callback != null) {
            this.callback.onResult(hasUpdate);
        }
    }

    /**
     * 通过解析安装 APK 文件启动系统安装流程。
     *
     * @param context 上下文对象
     */
    private static void openApk(Context context) {
        // versionName is static and set by checkUpdate, so the path points at the APK for the
        // version the server last reported.
        File file = new File(ApkStorage.getApkPath(context, versionName));
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
        }

        DeviceUtils.startActivitySafely(context, intent);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * messages from the size-probe thread and the download callbacks are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every sender puts an Integer in obj: a Content-Length for codes 0 to 3, and a
            // progress value for codes 4 and 5.
            int fileSize = (int) msg.obj;
            switch (msg.what) {
                case 0:
                    long length0 = new File(ApkStorage.getApkPath(activity,
                            versionName)).length();
                    // A complete local file has a length at least the server size, e.g. 3000000
                    // against 3000000 saves state 1 and prompts install, while 1200000 starts the
                    // service with opType 0. A size of -1 (unknown) always takes the service path.
                    if (fileSize > 0 && length0 >= fileSize) {
                        UpdateStore.saveState(activity, 1);
                        installOrPrompt(activity, 0);
                    } else {
                        startUpdateService(0);
                    }
                    break;
                case 1:
                    long length1 = new File(ApkStorage.getApkPath(activity,
                            versionName)).length();
                    // When the local file is already complete, the break skips the size formatting
                    // in case 2.
                    if (fileSize > 0 && length1 >= fileSize) {
                        UpdateStore.saveState(activity, 1);
                        installOrPrompt(activity, 0);
                        break;
                    } else if (updateInfo != null) {
                        String title = activity.getString(ResourceLookup
                                .getStringId(activity, "cy_plugin_update")) + "  V"
                                + updateInfo.getVersionname();
                        // finalLength and fileSize are the values that failed the check above, so
                        // onPositive starts the service with opType 1.
                        final long finalLength = length1;
                        ConfirmDialog.showDialog(activity, title, "发现新版本，"
                                + updateInfo.getDescripton() + "，是否更新？");
                        ConfirmDialog.setListener(new ConfirmListener() {
                            @Override
                            public void onPositive() {
                                if (fileSize > 0 && finalLength >= fileSize) {
                                    openApk(activity);
                                } else {
                                    // 开启服务更新
                                    startUpdateService(1);
                                }
                            }

                            @Override
                            public void onNegative() {
                                try {
                                    // The broadcast is sent only when the network state is a
                                    // non-null false.
                                    Boolean isNetWork4g = DeviceUtils.getActiveNetworkState(activity);
                                    if (isNetWork4g != null && !isNetWork4g
                                            && updateInfo != null) {
                                        sendUpdateBroadcast(updateInfo.getDownloadurl());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // 继续执行 case 2，记录安装包大小
                case 2:
                    // Turns bytes into megabytes with two decimals, e.g. 5242880 / 1024 / 1024 =
                    // 5.0 gives "5.00MB". The result is shown later by the size dialog in
                    // showProgressDialog.
                    DecimalFormat fnum = new DecimalFormat("#.00");
                    sizeText = fnum.format(fileSize / 1024d / 1024d) + "MB";

                    break;
                // Code 3 comes from the progress dialog's confirm button: a complete file is
                // installed at once, otherwise downloadApk starts the in-dialog download.
                case 3:
                    long length4 = new File(ApkStorage.getApkPath(activity,
                            versionName)).length();
                    if (fileSize > 0 && length4 >= fileSize) {
                        // 直接安装
                        openApk(activity);
                    } else {
                        downloadApk();
                    }
                    break;
                case 4:
                    // For code 4, obj holds a progress value rather than a file size.
                    int progress = (int) msg.obj;
                    if (progressDialog != null) {
                        progressDialog.showState(0);
                        progressDialog.updateProgress(progress);
                    }

                    break;
                case 5:
                    // Installing on completion depends on a progress dialog existing, and that
                    // dialog is created only by showProgressDialog.
                    if (progressDialog != null) {
                        progressDialog.showState(1);
                        openApk(activity);
                    }
                    break;
            }
        }
    };

    /**
     * 在子线程中通过 HTTP 连接获取文件大小。
     *
     * @param what 消息类型标识
     */
    private void startDownload(final int what) {
        // 在子线程中获取下载文件大小
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is opened only to read the Content-Length header; nothing is
                    // downloaded here.
                    URL url = new URL(updateInfo.getDownloadurl());
                    HttpURLConnection urlConn = (HttpURLConnection) url
                            .openConnection();
                    urlConn.connect();
                    // HttpURLConnection returns -1 when the length is unknown, and every fileSize
                    // check in the handler then treats the file as incomplete.
                    int fileSize = urlConn.getContentLength();
                    urlConn.disconnect();

                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = fileSize;
                    // The what code passes through unchanged, so the caller decides which branch
                    // of handleMessage runs.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the user-initiated probe (code 3) reports a failure; a Toast must be
                    // shown on the UI thread, hence runOnUiThread.
                    if (what == 3) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        "下载失败，请重试", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 发送带下载地址的更新广播。
     *
     * @param url 下载地址
     */
    private void sendUpdateBroadcast(String url) {
        Intent _intent = new Intent("com.popapk.update");
        _intent.putExtra("url", url);
        activity.sendBroadcast(_intent);
    }

    /**
     * 启动更新下载服务。
     *
     * @param opType 操作类型
     */
    private void startUpdateService(int opType) {
        // opType is 0 from the automatic check path and 1 from the confirm dialog's positive
        // button.
        Intent _intent = new Intent(activity, DownloadNewService.class);
        _intent.putExtra("upinfo", updateInfo);
        _intent.putExtra("_pkName", packageName);
        _intent.putExtra("opType", opType);
        // From Android O a background start must use startForegroundService, and the service must
        // then call startForeground within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(_intent);
        } else {
            activity.startService(_intent);
        }
    }

    /**
     * 获取指定包名应用的 versionCode。
     *
     * @param pkName 应用包名
     * @return 版本号，获取失败返回 0
     */
    private int getVersionCode(String pkName) {
        // A package that is not installed throws NameNotFoundException, which ends up as the 0
        // result.
        int versionCode = 0;
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(pkName,
                    0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * 显示安装提示对话框或直接执行安装操作。
     *
     * @param context 上下文对象
     * @param opType  操作类型（0=显示对话框，其他=直接安装）
     */
    public static void installOrPrompt(final Activity context, int opType) {
        // Every call in this file passes 0, so the confirm dialog is always shown before openApk.
        if (opType == 0) {
            final InstallDialog dialog = new InstallDialog(
                    context);
            dialog.setUpdateInfo(updateInfo);
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openApk(context);
                }
            });
            dialog.show();
        } else {
            openApk(context);
        }
    }

    /**
     * 发送 Handler 消息。
     *
     * @param what     消息类型标识
     * @param progress 进度值（百分比或字节数）
     */
    private void postMessage(int what, int progress) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    /**
     * 下载 APK 文件。
     */
    private void downloadApk() {
        // Shows the progress state at 0 before the request begins, so the dialog changes state at
        // once.
        postMessage(4, 0);
        // Downloads to the same versioned path that the size checks and openApk read.
        HttpClient.download(activity, updateInfo.getDownloadurl(),
                ApkStorage.getApkPath(activity, versionName),
                null, new DownloadListener2() {
                    @Override
                    public void onStart() {
                        postMessage(4, 0);
                    }

                    @Override
                    public void onProgress(int progress) {
                        postMessage(4, progress);
                        String log = "onProgress:" + progress;
                    }

                    @Override
                    public void onComplete(String bytes) {
                        // Completion posts code 5, which switches the dialog state and opens the
                        // installer.
                        postMessage(5, 100);
                    }

                    @Override
                    public void onError(String msg) {
                        // An error only shows a toast and leaves the progress dialog as it is.
                        Toast.makeText(activity,
                                "下载失败，请重试", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 显示下载进度对话框。
     *
     * @param context 上下文对象
     */
    public void showProgressDialog(final Activity context) {
        // Stored in the static field so that handler codes 4 and 5 can update this dialog.
        progressDialog = new UpdateProgressDialog(
                context);
        progressDialog.setUpdateInfo(updateInfo);
        progressDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取网络状态后判断
                String fileName = ApkStorage.getApkPath(context,
                        versionName);
                File file = new File(fileName);
                Boolean isNetWork4g = DeviceUtils.getActiveNetworkState(context);
                // The size confirmation appears only when no APK is on disk and the network state
                // is a non-null false; otherwise probing with code 3 decides between install and
                // download.
                if (!file.exists()
                        && (isNetWork4g != null && !isNetWork4g)) {
                    final DownloadSizeDialog dialog = new DownloadSizeDialog(
                            context);
                    // sizeText holds its initial value until a code 1 or 2 message has been
                    // handled.
                    dialog.setSizeText(sizeText);
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            downloadApk();
                        }
                    });
                    dialog.show();
                } else {
                    startDownload(3);
                }
            }
        });

        progressDialog.show();
    }

    /**
     * 检查应用是否有新版本。
     * 向服务端发送版本信息，服务端返回是否有更新可用。
     */
    public void checkUpdate() {
        // Returns without a request when UpdateCheckGuard refuses the check.
        if (!UpdateCheckGuard.canCheck(activity))
            return;

        int languageId = LanguageHelper.getLanguageId(activity);
        // For one specific package name, the versionCode of a second installed package is appended
        // directly after the own versionCode digits, e.g. 12 and 5 give versioncode=125.
        String url = "https://version.update-service.example/ProductManager/Service/openadvt.asmx/checknewversion?pkgname="
                + packageName
                + "&versioncode="
                + versionCode
                + (packageName.equalsIgnoreCase("com.jx.privatespace")
                ? getVersionCode("com.jx.privatebrowser") : "")
                + "&channel="
                + channel
                + "&languageid="
                + languageId;

        HttpClient.get(activity, url, new StringCallback() {
            @Override
            public void onResult(String str) {
                try {
                    // A body that is not valid JSON leaves JsonWrapper with an empty object, so
                    // success reads as "" and the result is treated as no update.
                    JsonWrapper jsonWrapper = new JsonWrapper(str);
                    // 1 代表请求成功
                    String success = jsonWrapper.getValue("success");
                    // 是否检测到有新版本
                    hasUpdate = "1".equals(success) ? true : false;

                    if (!hasUpdate) {
                        // 未检测到新版本，检查类型为 2 时提示
                        if (checkType == 2) {
                            String msg = activity.getResources().getString(
                                    ResourceLookup
                                            .getResId(activity,
                                                    "string",
                                                    "cy_plugin_update_message"));
                            // Duration 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(activity, msg, 0).show();
                        }
                        return;
                    }

                    updateInfo.setIsSuccess(success);
                    // The presence of the mustupdate key, not its value, marks a forced update.
                    if (jsonWrapper.hasKey("mustupdate")) {
                        updateInfo.setMustupdate(1);
                    } else {
                        updateInfo.setMustupdate(0);
                    }
                    updateInfo.setApkid(jsonWrapper.getValue("apkid"));
                    updateInfo.setApkurl(jsonWrapper.getValue("apkurl"));
                    updateInfo.setDescripton(jsonWrapper
                            .getValue("descripton"));
                    updateInfo.setGoogleurl(jsonWrapper.getValue("googleurl"));
                    updateInfo.setIsself(jsonWrapper.getValue("isself"));
                    // The static versionName also names the APK file, so it must be set before any
                    // path lookup below.
                    versionName = jsonWrapper.getValue("versionname");
                    updateInfo.setVersionname(versionName);
                    updateInfo.setRIcon(rIcon);

                    UpdateStore.saveVersionName(activity, versionName);
                    String downloadurl = "";
                    // Only the exact string "true" selects the app's own URL; any other value,
                    // including a missing one, uses googleurl.
                    if ("true".equals(updateInfo.getIsself())) {
                        // 自己服务器上的包
                        downloadurl = updateInfo.getApkurl();
                    } else {
                        downloadurl = updateInfo.getGoogleurl();
                    }
                    updateInfo.setDownloadurl(downloadurl);
                    // 当下载地址不为空，才进行提示更新
                    if (!TextUtils.isEmpty(downloadurl)) {
                        // While the download service reports that it is busy, the user gets a
                        // toast and the check stops.
                        if (!DownloadNewService.isIdle) {
                            String msg = activity.getResources()
                                    .getString(
                                            ResourceLookup.getResId(
                                                    activity, "string",
                                                    "cy_plugin_update_noti_loading"));
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        if (callback != null) {
                            callback.onResult(true);
                        }

                        // 强制更新
                        if (jsonWrapper.hasKey("mustupdate")) {
                            startDownload(2);
                            showProgressDialog(activity);
                        } else {
                            // 先获取网络状态
                            Boolean isNetWork = DeviceUtils
                                    .getActiveNetworkState(activity);
                            // A true network state starts the service when no APK exists, or
                            // probes with code 0 to compare sizes; a null or false state probes
                            // with code 1, which leads to the confirm dialog.
                            if (isNetWork != null && isNetWork
                                    && updateInfo != null) {
                                String fileName = ApkStorage.getApkPath(activity,
                                        versionName);
                                File file = new File(fileName);
                                if (!file.exists()) {
                                    startUpdateService(0);
                                } else {
                                    startDownload(0);
                                }
                            } else {
                                startDownload(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or dispatching is only printed, so no callback or
                    // dialog follows.
                    e.printStackTrace();
                }
            }
        });
    }

}
