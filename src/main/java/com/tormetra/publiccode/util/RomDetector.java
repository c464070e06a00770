package com.tormetra.publiccode.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells the phone's ROM apart for the status-bar styling: 1 MIUI, 2 Flyme, 3 another Android 6+
 * system, 0 none of these.
 */
public class RomDetector {

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getRomType() {
        if (!systemProperty("ro.miui.ui.version.name").isEmpty()) {
            return 1;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return 2;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 3 : 0;
    }

    /** MIUI 9 and later take the standard light-status-bar flag. */
    public static boolean isNewMiui() {
        String name = systemProperty("ro.miui.ui.version.name");
        try {
            return name.startsWith("V") && Integer.parseInt(name.substring(1)) >= 9;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
