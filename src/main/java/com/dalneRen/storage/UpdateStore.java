/*
 * Persists the updater's two values in the private preferences file "update_config": an int state
 * under "apkstate" and the offered version name under "versionname". The writes use apply, so
 * reads see the new value at once while the disk write finishes in the background.
 */
package com.dalneRen.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the last update check stored: the offered version and whether its APK is complete (1).
 */
public class UpdateStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("update_config", Context.MODE_PRIVATE);
    }

    public static void saveState(Context context, int state) {
        prefs(context).edit().putInt("apkstate", state).apply();
    }

    public static int getState(Context context) {
        // Stays 0 until saveState runs, so no APK counts as complete by default.
        return prefs(context).getInt("apkstate", 0);
    }

    public static void saveVersionName(Context context, String versionName) {
        prefs(context).edit().putString("versionname", versionName).apply();
    }

    public static String getVersionName(Context context) {
        return prefs(context).getString("versionname", "");
    }
}
