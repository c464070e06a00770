/*
 * Asks the home screen, through the INSTALL_SHORTCUT broadcast, to add an icon that launches
 * BrowserActivity, and records in the shared config preferences that it did so. createShortcut
 * checks isShortcutCreated first and sets the flag only after the broadcast is sent, so later
 * calls send nothing. On devices that AppConstants reports as one of three vendors, the check
 * answers true and no broadcast is ever sent.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.R;

public class ShortcutHelper {

    private Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    private Intent createLauncherIntent(Context context) {
        final Intent shortcutIntent;
        shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The MAIN action, LAUNCHER category and these flags make the shortcut start
        // BrowserActivity the way a launcher icon does.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClass(context, BrowserActivity.class);
        return shortcutIntent;
    }

    public void createShortcut(String appName) {
        try {
            if (!isShortcutCreated()) {
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
                Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.mipmap.ic_browser);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                // The duplicate extra asks the launcher not to add a second icon with the same
                // name.
                shortcut.putExtra("duplicate", false);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_browser));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createLauncherIntent(context));
                context.sendBroadcast(shortcut);
                // The flag is set only after sendBroadcast returns, so if an exception is thrown
                // first the flag stays unset and a later call tries again.
                markShortcutCreated();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public void markShortcutCreated() {
        final SharedPreferences preferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean("shortcut", true).commit();
    }

    public boolean isShortcutCreated() {
        // The vendor checks return before the preferences are read, so on those devices the stored
        // flag is never consulted.
        if (AppConstants.isXiaomiDevice() || AppConstants.isHuaweiDevice() || AppConstants.isMeizuDevice()) {
            return true;
        }

        final SharedPreferences preferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("shortcut", false);
    }
}
