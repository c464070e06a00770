/*
 * Runs as a started service that downloads one update APK to the path ApkStorage gives for its
 * version name. On success it records state 1 in UpdateStore, and for opType 1 it also launches
 * the package installer through FileUris. The static isIdle flag lets one download run at a time:
 * a start that arrives while the flag is false is dropped, and finish resets it after either
 * outcome.
 */
package com.dalneRen.updateapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dalneRen.storage.ApkStorage;
import com.dalneRen.storage.UpdateStore;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.net.http.callback.DownloadListener2;
import com.tormetra.publiccode.util.DeviceUtils;

import java.io.File;

import app.download.FileUris;

/**
 * Downloads an update's APK in the background ("upinfo"), marks it complete, and, when the user
 * asked for the update (opType 1), opens the installer. opType 0 downloads silently on Wi-Fi.
 */
public class DownloadNewService extends Service {

    /** False while a download runs. */
    public static boolean isIdle = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android 8, a service started with startForegroundService must call startForeground
        // soon after. The channel and notification are therefore set up first, even for a start
        // that is then dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = getPackageName() + "channelupdate";
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channel, "版本更新", NotificationManager.IMPORTANCE_LOW));
            // Uses the app's icon, or the system download icon when the app declares none (icon
            // 0).
            startForeground(99998, new Notification.Builder(this, channel)
                    .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_sys_download)
                    .setContentTitle("正在下载更新").build());
        }
        // Either a null intent or a missing "upinfo" extra leaves info null, and then no download
        // starts.
        final Updateinfo info = intent == null ? null : (Updateinfo) intent.getSerializableExtra("upinfo");
        if (info == null || !isIdle) {
            return START_NOT_STICKY;
        }
        // When the extra is absent, opType defaults to 0, the silent download.
        final int opType = intent.getIntExtra("opType", 0);
        final String path = ApkStorage.getApkPath(this, info.getVersionname());
        // Set before the download begins, so another start arriving meanwhile returns at the check
        // above.
        isIdle = false;
        HttpClient.download(this, info.getDownloadurl(), path, null, new DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int currentLength) {
            }

            @Override
            public void onComplete(String file) {
                // State 1 tells later checks that the APK for the stored version is complete.
                UpdateStore.saveState(DownloadNewService.this, 1);
                if (opType == 1) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // A service has no activity task of its own, so NEW_TASK is required to start
                    // the installer from it.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Grants read access only; the installer reads the file and never writes it.
                    FileUris.setIntentDataAndType(DownloadNewService.this, install,
                            "application/vnd.android.package-archive", new File(file), false);
                    DeviceUtils.startActivitySafely(DownloadNewService.this, install);
                }
                // This call and the one in onError are the only places that clear isIdle.
                finish();
            }

            @Override
            public void onError(String error) {
                finish();
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Clears the busy flag before stopping, so a following start command is accepted.
     */
    private void finish() {
        isIdle = true;
        stopSelf();
    }
}
