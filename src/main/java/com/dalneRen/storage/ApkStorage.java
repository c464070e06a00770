package com.dalneRen.storage;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded update lies: the app's external files folder "update" (shared with the
 * installer through the FileProvider), or its private files folder without external storage.
 */
public class ApkStorage {

    public static String getApkPath(Context context, String versionName) {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        dir.mkdirs();
        return new File(dir, context.getPackageName() + "_" + versionName + ".apk").getPath();
    }
}
