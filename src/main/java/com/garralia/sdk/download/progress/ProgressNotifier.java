/*
 * Builds and posts the notification that shows a download's state, all under one id, so each post
 * replaces the one before. The constructor builds the Notification.Builder, and a new builder is
 * made only if the field has been cleared. refreshContent copies title and contentText into the
 * builder before each post. setState makes the finished and failed notifications dismissible.
 */
package com.garralia.sdk.download.progress;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * The notification that shows a download's progress and state.
 */
public final class ProgressNotifier {
    private static final String CHANNEL = "stt_download";

    /**
     * Fetched once in the constructor, before prepareBuilder, which needs it.
     */
    public final NotificationManager notificationManager;
    public final int notificationId;
    /**
     * Public and replaceable: if it is set to null, refresh and setState build a new one.
     */
    public Notification.Builder builder;
    public String title;
    public String contentText;
    private final Context context;
    private final PendingIntent intent;
    private final int iconRes;

    public ProgressNotifier(Context context, int requestCode, PendingIntent intent, String md5, String title,
                            String contentText, int iconRes) {
        this.context = context;
        // The request code doubles as the notification id, so two downloads with the same code
        // share one notification.
        this.notificationId = requestCode;
        this.intent = intent;
        this.title = title;
        this.contentText = contentText;
        this.iconRes = iconRes;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        prepareBuilder();
    }

    /**
     * Makes the builder on first use.
     */
    public void prepareBuilder() {
        if (builder != null) {
            return;
        }
        // From Android O on, a notification must name a channel, so the low-importance channel is
        // created before the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // While the download runs, the notification stays ongoing, so the user cannot swipe it
        // away.
        builder.setSmallIcon(iconRes).setContentIntent(intent).setOngoing(true);
    }

    public void refreshContent() {
        builder.setContentTitle(title).setContentText(contentText);
    }

    public void refresh() {
        prepareBuilder();
        refreshContent();
    }

    public void show() {
        post(notificationId);
    }

    /**
     * Posting again under the same id updates the notification shown instead of adding a second
     * one.
     */
    public void post(int id) {
        postNotification(id);
    }

    public void postNotification(int id) {
        notificationManager.notify(id, builder.build());
    }

    public void setState(TaskState state) {
        prepareBuilder();
        if (state == TaskState.COMPLETED) {
            contentText = "下载完成";
            // A finished download's notification becomes dismissible, closes when tapped, and
            // loses its progress bar.
            builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false);
        } else if (state == TaskState.FAILED) {
            contentText = "下载失败";
            builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false);
        }
        // READY and RUNNING change no settings; they only repost the current title and text.
        refreshContent();
        postNotification(notificationId);
    }
}
