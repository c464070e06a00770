/*
 * Mirrors StatusBarStyler member for member. It sets dark or light status-bar content through one
 * of three paths picked from RomDetector.getRomType: MIUI extra flags set by reflection, Flyme's
 * meizuFlags field set by reflection, or the standard light-status-bar flag. setStatusBarColor
 * first clears translucency, then applies the dark setting and finally paints the bar colour.
 * Failures in the reflective paths come back as false instead of exceptions.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarStylerAlt {
    /**
     * The result is false for a null window or any failed reflective lookup or call. A failure in
     * the later visibility step still returns true.
     */
    public static boolean applyMiuiDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // Reading a static field ignores the object passed to getInt.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The second argument of setExtraFlags is a mask: (flag, flag) sets the dark flag
                // and (0, flag) clears just that bit.
                if (dark) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }

            try {
                // On API 23+ with newer MIUI, the standard flag is applied as well. The call
                // overwrites all visibility flags on the decor view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomDetector.isNewMiui()) {
                    if (dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            } catch (Exception e) {
            }

            return true;
        }
        // Without a window nothing is touched.
        return false;
    }

    /**
     * The flag set written here replaces whatever visibility flags the decor view already had.
     */
    private static void applyDefaultDarkMode(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        if (dark) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param activity 需要设置的activity
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean applyMeizuDarkMode(Activity activity, boolean dark) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The constant is static, so a null target is used to read it.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Only the dark-icon bit is set or cleared and the other bits survive: 0b0110
                    // with bit 0b0010 becomes 0b0100 when cleared.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the params back is what makes the window apply the changed flags.
                activity.getWindow().setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    public static void setDarkStatusBar(Activity activity, boolean dark) {
        // Nothing happens before KitKat or for an unknown ROM type, and the helpers' return values
        // are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            switch (RomDetector.getRomType()) {
                case 1: //MIUI
                    applyMiuiDarkMode(activity, dark);
                    break;
                case 2: //魅族Flyme
                    applyMeizuDarkMode(activity, dark);
                    break;
                case 3:
                    applyDefaultDarkMode(activity, dark);
                    break;
                default:
                    break;
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int color, boolean dark) {
        // Only API 23+ is handled. The translucent flag must be cleared and bar-background drawing
        // enabled, or the colour passed to setStatusBarColor is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setDarkStatusBar(activity, dark);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
