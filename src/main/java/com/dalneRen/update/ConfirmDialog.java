/*
 * Shows a two-button alert on the given activity and passes the user's choice to one static
 * listener that every dialog shares. The listener is read only when a button is pressed, so
 * setListener must run before then, and a later call replaces the earlier listener.
 */
package com.dalneRen.update;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The "update now?" question on mobile data. The answer goes to the listener last set.
 */
public class ConfirmDialog {

    private static ConfirmListener listener;

    public static void setListener(ConfirmListener confirmListener) {
        listener = confirmListener;
    }

    public static void showDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("更新", (dialog, which) -> {
                    // With no listener set, pressing a button only closes the dialog.
                    if (listener != null) listener.onPositive();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (listener != null) listener.onNegative();
                })
                .show();
    }
}
