/*
 * Collects the SDK's debug plumbing: it builds small JSON event records, sends them as a broadcast
 * limited by a permission named after the host package, writes records to the log file while
 * logging is on, shows toasts on the main thread, and installs a crash handler on the main thread.
 * applyDebugSettings, reached through init, reads switches from LocalCache and turns the matching
 * SdkConfig flags on. It therefore has to run once the cache and config singletons can be read and
 * before code that checks those flags. CrashHandler calls back into broadcast and createLog to
 * report its progress.
 */
package com.garralia.sdk.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.garralia.sdk.base.cache.LocalCache;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLogWriter {
    static final String TAG = "d";

    /**
     * Expects SdkManager to already hold the application context; the extras carry the sender's
     * package name, the configured SDK version as a string and the caller's payload, usually a
     * createLog record in text form.
     */
    public static void broadcast(String data) {
        Context context = SdkManager.getAppContext();
        String packageName = context.getPackageName();
        String action = "com.evvitor.action.EVENT";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("sender_package", packageName);
        intent.putExtra("sender_sdk_version", String.valueOf(SdkConfig.getInstance().version));
        intent.putExtra("data", data);
        // Only apps signed like this one may receive the event data.
        SdkManager.getAppContext().sendBroadcast(intent,
                packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
    }

    /**
     * 捕获主进程异常, 写log
     */
    public static boolean installCrashHandler() {
        // The handler is read from and set on the main looper's thread, so the hook covers that
        // thread whichever thread calls this.
        Thread thread = Looper.getMainLooper().getThread();
        // 保证不会安装多次
        Thread.UncaughtExceptionHandler defHandler = thread.getUncaughtExceptionHandler();
        // True when the current handler is not yet a CrashHandler, so a second call sees the
        // wrapper and returns false and handlers never stack; the earlier handler, possibly null,
        // is handed to the new CrashHandler.
        boolean installed = !(defHandler instanceof CrashHandler);
        if (installed) {
            CrashHandler crashHandler = new CrashHandler(defHandler);
            thread.setUncaughtExceptionHandler(crashHandler);
            return true;
        }
        return false;
    }

    public static void showToast(String message) {
        // Toasts need a looper thread, so the message is posted to the main thread and shown there
        // later with the application context, whatever thread calls this.
        ThreadPool.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(SdkManager.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a record of the form {act: tag, aty: "other", msge: msge}; a JSONException from put
     * is printed and the object built so far is returned, so callers never get null.
     */
    public static JSONObject createLog(String tag, String msge) {
        JSONObject object = new JSONObject();
        try {
            object.put("act", tag);
            object.put("aty", "other");
            object.put("msge", msge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same record as the two-argument form, but the caller chooses the aty value.
     */
    public static JSONObject createLog(String tag, String msge, String type) {
        JSONObject object = new JSONObject();
        try {
            object.put("act", tag);
            object.put("aty", type);
            object.put("msge", msge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Each cache key acts as a presence switch: a non-empty value turns its flag on, and a null or
     * empty value leaves the flag as it was, so nothing here turns a flag off; only the app id and
     * channel are copied as strings and two values are parsed as integers.
     */
    public static void applyDebugSettings() {
        try {
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_LOG_ENABLE_TIME"))) {
                SdkConfig.getInstance().setLogEnabled(true);
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_STACK_ENABLE_TIME"))) {
                SdkConfig.getInstance().defaultEnabled = true;
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_NATIVE_LOG_ENABLE_TIME"))) {
                SdkConfig.getInstance().uniLogEnabled = true;
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_APPLY_VIEWS_ENABLE"))) {
                SdkConfig.getInstance().appDebugInfos = true;
            }
            String appId = LocalCache.getInstance().getString("STT_AJSON");
            if (!TextUtils.isEmpty(appId)) {
                SdkConfig.getInstance().appId = appId;
            }
            String channel = LocalCache.getInstance().getString("STT_SKSJSON");
            if (!TextUtils.isEmpty(channel)) {
                SdkConfig.getInstance().channel = channel;
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_LOG2FILE_ENABLE_TIME"))) {
                SdkConfig.getInstance().setFileLogEnabled(true);
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_LOG_ENABLE_CLICK_STRATEGY"))) {
                SdkConfig.getInstance().bugClickStrategy = true;
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_DEBUG_PLUGIN_PATH_ENABLE_TIME"))) {
                SdkConfig.getInstance().debugEnabled = true;
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_DEBUG_UNCAUGHT_EXCEPTION_TIME"))) {
                AdLogWriter.installCrashHandler();
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_DRAW_CELL_VALUE"))) {
                SdkConfig.getInstance().drawCellView = true;
            }
            String testPoints = LocalCache.getInstance().getString("STT_DRAW_TEST_POINTS");
            String num = LocalCache.getInstance().getString("STT_HOTSPOT_DRAW_NUM");
            // Test-point drawing needs both keys, and the STT_HOTSPOT_DRAW_NUM value is parsed
            // into timeout before the flag is set: a value such as "abc" throws
            // NumberFormatException, leaves drawTestPoints false and, through the shared catch,
            // also skips the STT_DRAW_CELLS and environment steps after it.
            if (!TextUtils.isEmpty(testPoints) && !TextUtils.isEmpty(num)) {
                SdkConfig.getInstance().timeout = Integer.valueOf(num);
                SdkConfig.getInstance().drawTestPoints = true;
            }
            if (!TextUtils.isEmpty(LocalCache.getInstance().getString("STT_DRAW_CELLS"))) {
                SdkConfig.getInstance().drawCells = true;
            }
            String index = LocalCache.getInstance().getString("STT_INDEX_DEBUG_ACTION_CHANGE_ENV");
            if (!TextUtils.isEmpty(index)) {
                SdkConfig.getInstance().serverUrlProvider.envIndex = Integer.valueOf(index);
            }
        } catch (Exception e) {
            // One catch covers every step, so the first failure stops the remaining switches from
            // being read while the ones before it stay applied.
            e.printStackTrace();
        }
    }

    /**
     * Applies the debug switches kept in the local cache.
     */
    public static void init() {
        applyDebugSettings();
    }

    /**
     * Writes an event record to the SDK's log file while logging is on.
     */
    public static void write(String data) {
        // The logEnabled field is checked on each call, so records written while logging is off
        // are dropped rather than queued.
        if (SdkConfig.getInstance().logEnabled) {
            Logger.logToFile(data);
        }
    }
}
