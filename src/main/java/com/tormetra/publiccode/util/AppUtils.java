/*
 * Static helpers for screen size, dp/px conversion, video sizing, duration and time-ago text, and
 * network or image-loading checks. The screen fields are shared mutable state. setVideoSize reads
 * baseWidth, which callers must set first, and writes videoWidth and videoHeight.
 * shouldBlockImages combines the stored image setting from ConfigPrefs with a WifiChecker query.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * Width in pixels that setVideoSize sizes from. While it is still 0, the video size is left
     * unchanged.
     */
    public static int baseWidth = 0;
    public static int videoHeight = 0,videoWidth = 0 ,screenHeight;
    /**
     * Built once, at class load, from the external storage path plus a trailing separator.
     */
    public static String rootDirPath = Environment.getExternalStorageDirectory().getPath()+ File.separator;

    public static String appDirName = "haowangzhi";
    private static String appDirPath = rootDirPath
            + appDirName + File.separator;
    private static String appDirPathTemp = rootDirPath
            + appDirName + File.separator;

    private static String tempFilePath = Environment.getExternalStorageDirectory()
            + File.separator + "temp.png";
    public static void setVideoSize(Context context) {
        //视频全屏，播放器尺寸16:9计算出视频高度
        int width = baseWidth - dpToPx(context, 30);
        int height = width*9/16;
        // A non-positive height is skipped and earlier sizes stay. This happens, for example,
        // while baseWidth is still 0 and the width goes negative.
        if(height> 0){
            videoHeight = height;
            videoWidth = width;
        }
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding or subtracting 0.5 before truncating rounds half away from zero. For example,
        // 10dp at density 2.625 is 26.25 + 0.5, which gives 26.
        return (int) ((dp) * density + (dp >= 0 ? 1:-1) * 0.5f);
    }
    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((px) / density + (px >= 0 ? 1:-1) * 0.5f);
    }

    public static String formatDuration (String duration){
        //将毫秒换成分秒的单位，
        long time = Long.parseLong(duration);
        // Only the minutes within the hour are kept and hours drop out. For "3725000" (1 h 2 min 5
        // s), minute is 2 and second is 5, giving "02 : 05". A non-numeric string throws
        // NumberFormatException.
        long minute = time % (1000 * 60 * 60) / (1000 * 60);
        // minute % 10 == minute holds only for values below 10, and those get a leading zero.
        String mString =  minute % 10 == minute ? "0" + minute : "" + minute;
        long second = time % (1000 * 60) / 1000;
        String sString = second % 10 == second ? "0" + second : "" + second;
        return mString  + " : " + sString;
    }

    public static int getScreenHeight(Context context){
        DisplayMetrics display = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(display);
        int screenHeight = display.heightPixels;
        return screenHeight;
    }
    public static int getScreenWidth(Context context){
        DisplayMetrics display = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(display);
        int screenWidth = display.widthPixels;
        return screenWidth;
    }

    public static String formatTimeAgo(String timeString){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(timeString);
            long timeago = d.getTime();
            long timeNow = new Date().getTime();
            long millseconds = timeNow - timeago;
            // Each unit comes from the whole difference, and the first non-zero of days, hours and
            // minutes is shown. For example, 26 hours ago gives days 1, so "1天以前".
            int days = (int)Math.floor(millseconds/(24*3600*1000));
            int hours = (int)Math.floor(millseconds/(3600*1000));
            int minutes = (int)Math.floor(millseconds/(1000*60));
            if(days>0){
                if(days>3){
                    days = 3;//超过3天的统一显示为3天
                }
                return days + "天以前";
            } else if(hours>0){
                return hours + "小时以前";
            } else {
                return minutes + "分钟以前";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that doesn't parse as yyyy-MM-dd HH:mm makes the method return an empty string.
        return "";
    }

    public static boolean shouldBlockImages(Context context) {

        // 设置中的选项值
        String imageShowType = ConfigPrefs.getImageShowType(context);
        // Setting "1" means load images only on Wi-Fi and "2" means never load them. Any other
        // value, including the default "-1", always loads.
        boolean isWifiSetting = "1".equals(imageShowType);
        boolean isBlockImage = true;
        // 是否设置仅wifi下加载图片
        if (isWifiSetting) {
            WifiChecker checker = new WifiChecker(context);
            // 没有连接wifi
            if (!checker.isWifiConnected()) {
                // 不加载图片
                isBlockImage = true;
            } else {
                // 加载图片
                isBlockImage = false;
            }
        } else {
            // 从不加载图片
            if ("2".equals(imageShowType)) {
                isBlockImage = true;
            } else {
                // 总是加载图片
                isBlockImage = false;
            }
        }
        return isBlockImage;
    }


    public static boolean isNetworkAvailable(Context context) {
        // A null context and no active network both count as unavailable.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                return netWorkInfo.isAvailable();
            }
        }
        return false;
    }
    public static boolean isNightMode(Context context){
        SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the app's default preferences, not the "config" file used by ConfigPrefs. A
        // missing value counts as day mode.
        return defaultSp.getString("browser_model", "day").equals("night");
    }
}
