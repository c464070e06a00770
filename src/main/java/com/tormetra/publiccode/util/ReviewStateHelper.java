/*
 * Reads a review flag stored per app version in the private "config" preferences, under the key
 * "ReviewState" followed by the version name.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ReviewStateHelper {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * An empty version means the installed versionName is used, so version 2.1 reads key
     * "ReviewState2.1". If the lookup fails, the version stays empty. A key that is missing reads
     * as "0".
     */
    public static String getReviewState(Context context, String version) {
        if ("".equals(version)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                version = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return getPrefs(context).getString("ReviewState" + version, "0");
    }

    /**
     * True only when the value stored for the current version is exactly "1".
     */
    public static boolean isReviewed(Context context) {
        return getReviewState(context, "").equals("1");
    }
}
