/*
 * Deletes the app's internal cache directory and, when external storage is mounted, its external
 * cache directory, including both roots. Each root has its own try block, so a failure on the
 * internal one doesn't stop the external one.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheCleaner {
    public static void clearCache(Context context){
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 清除外部缓存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                deleteRecursively(context.getExternalCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their parent. The first failure stops the walk and
     * returns false, leaving the remaining entries in place.
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
