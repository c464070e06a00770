/*
 * Reports free space on a storage volume in megabytes. The constructor looks up StorageManager's
 * getVolumePaths by reflection once; getStorageInfo invokes it, picks one path and measures it
 * through StatFs, while getAvailableSpace measures any given path.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageUtil {
    private Context context;
    private StorageManager storageManager;
    private Method volumePathsMethod;

    public StorageUtil(Context context) {
        this.context = context;
        if (context != null) {
            storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            try {
                volumePathsMethod = storageManager.getClass().getMethod(
                        "getVolumePaths");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private float getAvailableMegabytes(StatFs fs) {
        if (fs != null) {
            return fs.getAvailableBlocks()
                    * (fs.getBlockSize() / (float) (1024 * 1024));
        } else {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    private StatFs createStatFs(String path) {
        try {
            return new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public float getAvailableSpace(String digitPath) {
        StatFs stat = createStatFs(digitPath);
        return getAvailableMegabytes(stat);
    }

    /**
     * Returns a Bundle holding "count" (free megabytes) and "result" (the measured path). If the
     * reflective lookup failed, the path array is too short for the index read, or any step
     * throws, the Bundle comes back empty.
     */
    public Bundle getStorageInfo() {
        Bundle map = new Bundle();
        String result = "";
        try {
            String[] paths = (String[]) volumePathsMethod
                    .invoke(storageManager);
            // The second volume path is measured unless the first one is literally "mounted".
            if (paths[0].equals("mounted")) {
                result = paths[0];
            } else {
                result = paths[1];
            }

            // 返回指定路径的可用空间,单位M,表示路径所指磁盘剩余空间
            float count = 0.00f;
            if ("".equals(result)) {
                count = (float) 0.00;
            } else {
                count = getAvailableSpace(result);
            }
            map.putFloat("count", count);
            map.putString("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
