package com.ld.app.yiliubagame.util;

import android.content.Context;
import android.content.Intent;

public class AppLauncher {

    /**
     * Opens an installed app by its package name; an app that is not installed is ignored.
     */
    public static void startApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
