package com.solsatra.qpbrowser;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether one of the app's services is running.
 */
public class ServiceUtils {

    /**
     * className is the service's full class name, as Class.getName() gives it.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
