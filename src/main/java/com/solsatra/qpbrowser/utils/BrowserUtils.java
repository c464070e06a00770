/*
 * Static helpers for the browser: date arithmetic, size and speed formatting, density and screen
 * conversions, URL checks and rewriting, object serialization to app-private files, theme and
 * status bar colours, toasts, analytics events, a background download of an update archive, and a
 * builder for a JavaScript snippet that removes page elements. Most methods stand alone, but
 * extractHost feeds both isValidUrl and endsWithHost, and isValidUrl also relies on
 * containsChineseChar, isDigits and isIpAddress. decodeText is built from decodeSegments and
 * swapChars and is used by rewriteUrl. The only mutable field is lastClickTime, used by
 * isFastRepeat. Several methods read BrowserApplication.appContext, so that must be set before
 * they are called.
 */
package com.solsatra.qpbrowser.utils;

import com.solsatra.qpbrowser.R;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.StatusBarStyler;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.download.DownloadEnv;
import app.download.StorageInfo;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 浏览器工具类，包含各种常用的辅助方法
 */
public class BrowserUtils {

    /**
     * Reads one serialized object from an app-private file opened with openFileInput. Any
     * exception, such as a missing file or a class that no longer matches, yields null. Both
     * streams are closed in the finally block whichever way the method leaves. It pairs with
     * writeObjectToFile when both use the same file name.
     */
    public static Object readObjectFromFile(String fileName, Context context) {
        FileInputStream fIn = null;
        ObjectInputStream o = null;
        try {
            fIn = context.openFileInput(fileName);
            o = new ObjectInputStream(fIn);
            return o.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd day as local midnight in the default time zone. Whole days elapsed are
     * found by integer division by 86400000 ms, which truncates, so an instant 2.5 days back gives
     * 2. A future day gives zero or a negative count, and an unparseable string gives 0.
     */
    public static long daysSince(String dateStr) {
        long diff = 0;
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        if (date != null) {
            diff = (new Date().getTime() - date.getTime()) / 86400000;
        }
        return diff;
    }

    /**
     * Uses the same whole-day arithmetic as daysSince and only widens the truncated count, so the
     * result never has a fractional part.
     */
    public static double daysSinceAsDouble(String dateStr) {
        long diff = 0;
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        if (date != null) {
            diff = (new Date().getTime() - date.getTime()) / 86400000;
        }
        return (double) diff;
    }

    /**
     * Reads the default display's metrics through the window manager; "window" is the value of
     * Context.WINDOW_SERVICE.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Divides by 1024 three times and picks the largest unit whose value is strictly above 1. For
     * example, 1536 bytes gives k = 1.5 and m < 1, so the result is "1.5K". Exactly 1048576 bytes
     * gives m = 1.0, which is not above 1, so the result is "1024.0K".
     */
    public static String formatFileSize(long s) {
        DecimalFormat fmt = new DecimalFormat("0.0");
        float g, m, k;
        k = (1.0f * ((float) s)) / 1024.0f;
        m = k / 1024.0f;
        g = m / 1024.0f;
        if (g > 1.0f) {
            return fmt.format((double) g) + "G";
        } else if (m > 1.0f) {
            return fmt.format((double) m) + "M";
        } else {
            return fmt.format((double) k) + "K";
        }
    }

    /**
     * The unit is chosen from the total, not from the used amount, and both numbers are shown in
     * that unit. When the total exceeds 1G but the used amount is below 1000M, both are shown in
     * M: 500 MB used of 2 GB gives "500.0M/2048.0M". Totals under 1000K are shown in K. Both
     * arguments are ints, so sizes are limited to the int range.
     */
    public static String formatUsedAndTotal(int rom, int totals) {
        DecimalFormat fmt = new DecimalFormat("0.0");
        float rom_g, rom_m, rom_k, totals_g, totals_m, totals_k;
        rom_k = (1.0f * ((float) rom)) / 1024.0f;
        rom_m = rom_k / 1024.0f;
        rom_g = rom_m / 1024.0f;

        totals_k = (1.0f * ((float) totals)) / 1024.0f;
        totals_m = totals_k / 1024.0f;
        totals_g = totals_m / 1024.0f;
        if (totals_g > 1.0f) {
            if (rom_m < 1000.0f) {
                return fmt.format((double) rom_m) + "M" + "/" + fmt.format((double) totals_m) + "M";
            }
            return fmt.format((double) rom_g) + "G" + "/" + fmt.format((double) totals_g) + "G";
        } else if (totals_k < 1000.0f) {
            return fmt.format((double) rom_k) + "K" + "/" + fmt.format((double) totals_k) + "K";
        } else {
            return fmt.format((double) rom_m) + "M" + "/" + fmt.format((double) totals_m) + "M";
        }
    }

    /**
     * Formats a single size with the same 1024 steps. A value from 1000K up to 1G is shown in M:
     * 1,200,000 bytes gives k ≈ 1171.9 and m ≈ 1.14, so the result is "1.1M".
     */
    public static String formatSize(long s) {
        DecimalFormat fmt = new DecimalFormat("0.0");
        float g, m, k;
        k = (1.0f * ((float) s)) / 1024.0f;
        m = k / 1024.0f;
        g = m / 1024.0f;
        if (g > 1.0f) {
            if (m < 1000.0f) {
                return fmt.format((double) m) + "M";
            }
            return fmt.format((double) g) + "G";
        } else if (k < 1000.0f) {
            return fmt.format((double) k) + "K";
        } else {
            return fmt.format((double) m) + "M";
        }

    }

    /**
     * Returns the city when the area contains the 市辖 marker. Otherwise the suffix is stripped by
     * extractCityName, and the stripped name is returned unless it contains 自治. Names with 自治 are
     * looked up in the region-code map held by CleanupUtils. A missing entry or a lookup exception
     * falls back to the stripped name, because code starts as that name. An area that
     * extractCityName cannot strip yields "".
     */
    public static String resolveRegion(String city, String area) {
        if (area.contains("市辖")) return city;
        String leastUnit = extractCityName(area);
        if (!leastUnit.contains("自治")) return leastUnit;
        String code = leastUnit;
        try {
            Object cd = CleanupUtils.getInstance(BrowserApplication.appContext).getRegionCodes().get(leastUnit);
            if (cd == null) return leastUnit;
            else code = cd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Above 1 MB/s the speed is shown with two decimals in M/s, otherwise in whole k/s. For
     * example, 512000 gives k = 500 and "500k/s", while 2097152 gives "2.00M/s".
     */
    public static String formatSpeed(int s) {
        DecimalFormat fmt = new DecimalFormat("0.00");
        DecimalFormat fmt2 = new DecimalFormat("0");
        float m, k;
        k = (1.0f * ((float) s)) / 1024.0f;
        m = k / 1024.0f;
        if (m > 1.0f) {
            return fmt.format((double) m) + "M/s";
        }
        return fmt2.format((double) k) + "k/s";
    }

    /**
     * Returns "" when the string does not match yyyy-MM-dd HH:mm. The long divisions already
     * truncate before Math.floor, so each value is a whole count. The largest nonzero unit wins: a
     * gap of 90 minutes gives 0 days and 1 hour, so the result is "1小时以前". A time in the future
     * falls through to the minutes branch with zero or a negative number.
     */
    public static String formatTimeAgo(String dateStr) {
        int timeAgoDays;
        int timeAgoHours;
        int timeAgoMinutes;
        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long diff = new Date().getTime() - date.getTime();
        timeAgoDays = (int) Math.floor((double) (diff / 86400000));
        timeAgoHours = (int) Math.floor((double) (diff / 3600000));
        timeAgoMinutes = (int) Math.floor((double) (diff / 60000));

        if (timeAgoDays > 0) return timeAgoDays + "天以前";
        else if (timeAgoHours > 0) return timeAgoHours + "小时以前";
        else return timeAgoMinutes + "分钟以前";
    }

    /**
     * Returns true if any character in U+4E00 to U+9FBF appears, since find() searches the whole
     * string. Null returns false.
     */
    public static boolean containsChinese(String str) {
        if (str == null) {
            return false;
        }
        String regEx = "[\\u4E00-\\u9FBF]+";
        return Pattern.compile(regEx).matcher(str).find();
    }

    /**
     * 初始化应用配置
     */
    public static void initAppConfig(Context context) {
        // Installs the StorageInfo host into the DownloadEnv singleton. The full host is used only
        // when the stored storage-permission value is not 2 and the storage permissions are
        // currently granted. The choice is made once per call, so the method has to run again
        // after the permission state changes for the other host to apply.
        if (ConfigPrefs.getStoragePermission(context) != 2 && EasyPermissions.hasPermissions(context, Permissions.storagePermissions)) {
            DownloadEnv.getInstance().setHost(new StorageInfo() {
                @Override
                public String getCustomPath() {
                    // The custom path is null when tempPath equals the default SD-card app folder,
                    // and "" when it has been moved elsewhere.
                    return AppConstants.tempPath.equals(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator) ? null : "";
                }

                @Override
                public String getDownloadPath() {
                    return BrowserApplication.savedResult + AppConstants.downloadPath;
                }

                @Override
                public String getPackageName() {
                    return AppConstants.packageNameKey;
                }
            });
        } else {
            // Without permission, the host reports an empty download path and a null custom path.
            DownloadEnv.getInstance().setHost(new StorageInfo() {
                @Override
                public String getDownloadPath() {
                    return "";
                }

                @Override
                public String getCustomPath() {
                    return null;
                }

                @Override
                public String getPackageName() {
                    return AppConstants.packageNameKey;
                }
            });
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed. isDestroyed only exists from API 17, and the
        // short-circuit SDK check keeps older devices from calling it.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static boolean containsChineseChar(String s) {
        // Uses the narrower range U+4E00 to U+9FA5, unlike containsChinese, and has no null check
        // of its own.
        Matcher m = Pattern.compile("[\u4e00-\u9fa5]").matcher(s);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Only URLs that contain the domain suffix are changed, and the original URL is returned
     * whenever newUrl stays empty, including after any exception.
     */
    public static String rewriteUrl(Context context, String url) {
        String newUrl = "";
        try {
            String domainSuffix = getDomainSuffix();
            if (url.contains(domainSuffix)) {
                if (url.contains("news".concat(domainSuffix))) {
                    // On news pages, the last path segment before '?' is run through decodeText
                    // and then split on '|'. For ".../abc?x=1" the segment is "abc". A decoded
                    // value with no '|' throws on items[1] and is caught, which leaves the URL
                    // unchanged.
                    String data = url.substring(url.lastIndexOf("/") + 1);
                    data = data.split("\\?")[0];
                    data = decodeText(data);
                    String[] items = data.split("\\|");
                    if (items[0].equals("1")) {
                        newUrl = String.format("https://mini.eastday.com/mobile/%s.html?qid=YOUR_EASTDAY_QID", items[1]);
                    } else {
                        newUrl = url.replaceAll("(?i)http(|s)://news.portal.example", "http://news.newsmirror.example");
                    }
                } else {
                    // Other pages under the suffix get their host replaced, and https is lowered
                    // to http in a case-insensitive way.
                    newUrl = url.replaceAll("(?i)portal.example", "contentmirror.example").replaceAll("(?i)https://", "http://");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !newUrl.isEmpty() ? newUrl : url;
    }

    /**
     * Static and shared by every caller in the process, so a call from any screen affects the next
     * check made anywhere.
     */
    private static long lastClickTime;

    /**
     * The time is recorded on every call, even when the call reports a repeat. Taps spaced 900 ms
     * apart therefore all count as repeats. The first call compares against 0 and returns false.
     */
    public static boolean isFastRepeat() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (timeD < 1000) {
            return true;
        }
        return false;
    }

    public static boolean endsWithHost(String val) {
        try {
            if (val.endsWith("/"))
                val = val.substring(0, val.length() - 1);

            String host = extractHost(val);
            return val.endsWith(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isIpAddress(String ipAddress) {
        boolean isIpAddress = false;
        // Accepts dotted quads whose octets are each at most 255, including leading zeros such as
        // "010". A host:port string fails the pattern, which is why isValidUrl strips the port
        // first.
        if (ipAddress.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] sub = ipAddress.split("\\.");
            isIpAddress = Integer.parseInt(sub[0]) <= 255 && Integer.parseInt(sub[1]) <= 255 && Integer.parseInt(sub[2]) <= 255 && Integer.parseInt(sub[3]) <= 255;
        }
        return isIpAddress;
    }

    /**
     * Compares only the month, day and hour text fields; years are ignored. target must use the
     * same fixed-width yyyy-MM-dd HH layout and be at least 13 characters long. The result is
     * false when the date's month is later than the target's month.
     */
    public static boolean isWithinTimeRange(Date date, String target) {
        boolean flag = false;
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        int month = Integer.parseInt(dateStr.substring(5, 7));
        int day = Integer.parseInt(dateStr.substring(8, 10));
        int hour = Integer.parseInt(dateStr.substring(11, 13));
        int targetMonth = Integer.parseInt(target.substring(5, 7));
        int targetDay = Integer.parseInt(target.substring(8, 10));
        int targetHour = Integer.parseInt(target.substring(11, 13));
        if (month > targetMonth) return flag;
        // On the day after the target, the result is true only for a date hour before 7 combined
        // with a target hour of 21 or later. For example, a target on day 10 at 22:00 and a date
        // on day 11 at 05:00 gives true.
        if (day - targetDay == 1) {
            if (hour < 7 && targetHour >= 21) {
                flag = true;
            }
        } else {
            if (day == targetDay) {
                // On the same day, either an early date hour or a late target hour is enough.
                if (hour < 7 || targetHour >= 21) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public static boolean isDigits(String str) {
        // The pattern uses '*', so the empty string counts as digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Any Throwable is reported to the analytics library and the result is false.
     */
    public static boolean isValidUrl(String url) {
        try {
            // URLs containing CJK characters are rejected before any parsing.
            if (url == null || url.length() == 0 || containsChineseChar(url)) return false;
            String host = extractHost(url);
            if (host.equals("")) return false;
            if (host.contains(":")) {
                String[] hosts = host.split(":");
                if (hosts.length == 0) return false;
                String port = hosts[hosts.length - 1];
                // The port is the part after the last ':' and must be all digits, at most five
                // characters, and no greater than 65535. Only then is the host reduced to the part
                // before the first ':'.
                if (!isDigits(port) || port.length() > 5 || Integer.parseInt(port) > 65535)
                    return false;
                else
                    host = hosts[0];
            }
            String[] items = host.split("\\.");
            boolean isUrl = items.length > 1 && !items[0].equals("") && Pattern.compile("^[A-Za-z]{2,}$").matcher(items[items.length - 1]).find();
            if (!isUrl) {
                isUrl = isIpAddress(host);
            }
            return isUrl;
        } catch (Throwable t) {
            MobclickAgent.reportError(BrowserApplication.appContext, t);
        }
        return false;
    }

    /**
     * API 11 and later use the content ClipboardManager, and older devices use the text-only one.
     * Any exception while reading yields "".
     */
    public static String getClipboardText(Context context) {
        String text;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                text = clipboard.getText().toString().trim();
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                text = clipboard.getText().toString().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    public static int pxToDp(int px) {
        DisplayMetrics metrics = BrowserApplication.appContext.getResources().getDisplayMetrics();
        // Divides by density and rounds half away from zero. At density 2.0, px 15 gives 7.5 + 0.5
        // = 8, and px -15 gives -8.
        return (int) (px / metrics.density + (px >= 0 ? 0.5f : -0.5f));
    }

    public static String appendCurrentArea(String str, String area) {
        // Expects str to end with a closing character such as '}'. That character is dropped and
        // written back after the new field, so "{a:1}" with area X becomes {a:1,currentArea:"X"}.
        // Nothing changes when either string is empty or the field is already present.
        if (!str.isEmpty() && !area.isEmpty() && str.indexOf(",currentArea:") == -1) {
            str = str.substring(0, str.length() - 1) + ",currentArea:\"" + area + "\"}";
        }
        return str;
    }

    public static void applyTheme(Context context) {
        // Reads the same browser_model preference as setStatusBarColor, where "day" is the
        // default. Night mode is switched on only for the exact value "night".
        LoadingOverlay ln = new LoadingOverlay(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getString("browser_model", "day").equals("night")) {
            ln.setNightMode(true);
        }
    }

    public static void writeObjectToFile(String fileName, Context context, Object obj) {
        FileOutputStream fOut = null;
        ObjectOutputStream o = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, so an existing file of this name is overwritten. obj
            // must be Serializable for writeObject to succeed.
            fOut = context.openFileOutput(fileName, 0);
            o = new ObjectOutputStream(fOut);
            o.writeObject(obj);
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                o.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static void setStatusBarColor(Activity act) {
        // Runs only on Lollipop and later. Night mode uses a fixed ARGB int, and day mode uses the
        // status_bar_day resource colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(act);
            if (pref.getString("browser_model", "day").equals("night")) {
                StatusBarStyler.setStatusBarColor(act, -15657958, false);
            } else {
                StatusBarStyler.setStatusBarColor(act, act.getResources().getColor(R.color.status_bar_day), false);
            }
        }
    }

    public static void reportWebsiteClick(int positionId, int siteId, Context context) {
        String domain = ServerConfig.getInstance().getServerUrl();
        // Builds a GET request on the configured server base URL with the position, the site and
        // this app's package. The response is not examined here.
        StringBuilder url = new StringBuilder(domain).append("/websites/count.ashx").append("?action=addwebsiteclick").append("&positionid=").append(positionId).append("&siteid=").append(siteId).append("&package=").append(context.getPackageName());
        HttpClient.get(context, url.toString());
    }

    /**
     * Applies two rounds of position swapping and decoding, the second working on the output of
     * the first. Null, empty input or a failure in either round yields "".
     */
    public static String decodeText(String data) {
        if (data == null || data.length() == 0) return "";
        data = decodeSegments(data, 9, 12, 7, 17, 18, 20);
        data = decodeSegments(data, 1, 8, 3, 5, 4, 13);
        return data;
    }

    /**
     * The values passed are ActivityInfo constants: 2 is SCREEN_ORIENTATION_USER, 0 is landscape
     * and 1 is portrait. Type 0 and unknown types leave the current request untouched.
     */
    public static void setOrientation(Activity activity, int type) {
        switch (type) {
            case 0:
                break;
            case 1:
                activity.setRequestedOrientation(2);
                break;
            case 2:
                activity.setRequestedOrientation(0);
                break;
            case 3:
                activity.setRequestedOrientation(1);
                break;
            default:
                break;
        }
    }

    public static Bitmap captureScreenshot(Activity activity, WebView wv) {
        Bitmap bmp;
        try {
            int screenWidth = getScreenWidth(activity);
            int screenHeight = getScreenHeight(activity);
            // Takes the WebView's drawing cache as the source bitmap.
            wv.setDrawingCacheEnabled(true);
            wv.buildDrawingCache();
            Bitmap bitmap1 = wv.getDrawingCache();
            Matrix m = new Matrix();
            m.setScale(0.1f, 0.1f);
            // Copies a square from the top-left corner at one tenth scale. In portrait the side is
            // the screen width, and in landscape it is the WebView height. For example, a
            // 1080x1920 portrait screen copies 1080x1080 and returns a 108x108 bitmap.
            bmp = Bitmap.createBitmap(bitmap1, 0, 0, screenWidth < screenHeight ? screenWidth : wv.getHeight(), screenWidth >= screenHeight ? wv.getHeight() : screenWidth, m, true);
            // The cache bitmap is recycled and the cache destroyed once the scaled copy exists.
            // Any exception, such as a null cache, returns null instead.
            if (bitmap1 != null && !bitmap1.isRecycled()) {
                bitmap1.recycle();
            }
            wv.destroyDrawingCache();
        } catch (Exception e) {
            bmp = null;
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Reads private framework fields by reflection, so context has to be the Application object
     * itself. Failures and a missing class, which surfaces as NoClassDefFoundError, are only
     * printed.
     */
    public static void reloadWithProxy(Context context, WebView wv, String url) {
        try {
            Class applicationCls = Class.forName("android.app.Application");
            Field mLoadedApkField = applicationCls.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);

            Class loadedApkCls = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkCls.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            // mReceivers maps each context to an inner map keyed by the registered receiver
            // objects.
            Map receivers = (Map) mReceiversField.get(mLoadedApk);
            boolean hasReceiver = false;
            for (Object value : receivers.values()) {
                for (Object item : ((Map) value).keySet()) {
                    // Each receiver whose class name contains ProxyChangeListener gets onReceive
                    // called directly with a PROXY_CHANGE intent.
                    if (item.getClass().getName().contains("ProxyChangeListener")) {
                        Class receiverCls = item.getClass();
                        Method onReceiveMethod = receiverCls.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent testIntent = new Intent("android.intent.action.PROXY_CHANGE");

                        onReceiveMethod.invoke(item, context, testIntent);
                        // With at most one tab, the calling thread sleeps one second and then
                        // loads the URL. This happens once per matching receiver.
                        if (Tab.tabCount <= 1) {
                            Thread.sleep(1000);
                            wv.loadUrl(url);
                            hasReceiver = true;
                        }
                    }
                }
            }
            // With at most one tab and no matching receiver, the URL loads at once. With more
            // tabs, nothing is loaded here.
            if (Tab.tabCount <= 1 && !hasReceiver) {
                wv.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError ve) {
            ve.printStackTrace();
        }
    }

    public static void showToastCenter(String text) {
        // Uses the application context so it can be called without an activity, but Toast still
        // needs a thread with a Looper.
        Toast toast = Toast.makeText(BrowserApplication.appContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Skips the toast when the activity is null or finishing.
     */
    public static void showToastDelayed(Activity activity, final String message, final long delayMillis) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Toast t = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                    t.show();
                    // The Handler is created inside runOnUiThread, so it binds to the main looper.
                    // The cancel only shortens the toast; a delay longer than LENGTH_LONG has no
                    // visible effect.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            t.cancel();
                        }
                    }, delayMillis);
                }
            });
        }
    }

    public static void showToast(String text) {
        Toast.makeText(BrowserApplication.appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static int spToPx(float value) {
        final float scale = BrowserApplication.appContext.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, and +0.5 rounds positive values. For
        // example, 14sp at scale 2.75 gives 38.5 + 0.5, which is 39.
        return (int) (value * scale + 0.5f);
    }

    public static void openWeChat(Context context) {
        try {
            // Launches another package's launcher activity by explicit component.
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            DeviceUtils.startActivitySafely(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system app-details screen for this package. The result comes back to the
     * activity's onActivityResult with reqCode.
     */
    public static void openAppSettings(Activity activity, int reqCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Runs entirely on the shared thread pool. The server is asked with the last stored update
     * timestamp, which is 0 on the first run.
     */
    public static void checkAndDownloadUpdate(final Context context) {
        Executor pool = ThreadPoolManager.getInstance().getExecutor();
        pool.execute(() -> {
            try {
                String host = ConfigPrefs.getValidDomain(context);
                StringBuilder sb = new StringBuilder(host).append("/websites/AppSettings.ashx").append("?type=3&PackageName=").append(context.getPackageName()).append("&timestamp=");
                SharedPreferences pref = context.getSharedPreferences("config", 0);
                long lastUpdateTime = pref.getLong("updatetime", 0);
                sb.append(lastUpdateTime);

                String result = HttpClient.getSync(context, sb.toString(), null);
                JSONObject obj = new JSONObject(result);
                // With no url in the response, nothing is downloaded and the stored timestamp
                // stays the same.
                if (!obj.has("url")) return;

                String downLoadLocation = context.getFilesDir() + "/hwz.zip";
                File f = new File(downLoadLocation);
                // Removes any archive left by an earlier run before streaming the new one.
                if (f.exists()) f.delete();

                String downloadUrl = obj.getString("url");
                URL u = new URL(downloadUrl);
                // Try-with-resources closes both streams before unzipping, so the archive is fully
                // written by then.
                try (InputStream is = u.openConnection().getInputStream();
                     OutputStream os = new FileOutputStream(downLoadLocation)) {
                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = is.read(buffer)) != -1)
                        os.write(buffer, 0, length);
                }
                // Unpacks into the files directory. The callback clears the CleanupUtils instance
                // so that its next getInstance builds a fresh one.
                FileUtils.unzipFile(f, context.getFilesDir() + "/", new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        CleanupUtils.clearInstance();
                    }
                });
                // The server's timestamp is stored only after every earlier step succeeded. If
                // anything throws first, the old value stays and the next call asks again.
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("updatetime", obj.getLong("timestamp")).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static Bitmap decodeBitmap(String data) {
        Bitmap bm = null;
        try {
            byte[] b;
            // Decodes the whole string into bytes, then lets BitmapFactory build the image.
            // BitmapFactory returns null for bytes it cannot read, and exceptions also give null.
            b = ByteCodec.decodeRange(data, 0, data.length());
            bm = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {

            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept.
            pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String extractCityName(String area) {
        String name;
        // Names ending in 新区 and longer than three characters are kept whole. Others longer than
        // two characters that end in 市, 县 or 区 lose that last character, so a three-character
        // district name keeps two characters. Anything else becomes "".
        if (area.endsWith("新区") && area.length() > 3) {
            name = area;
        } else if (area.length() > 2 && (area.endsWith("市") || area.endsWith("县") || area.endsWith("区"))) {
            name = area.substring(0, area.length() - 1);
        } else {
            name = "";
        }
        return name;
    }

    public static Boolean checkUrlValid(String url, int port) {
        String newUrl = !url.contains("://") ? "http://" + url : url;
        return isValidUrl(newUrl);
    }

    /**
     * Needs 0 <= leftIndex < rightIndex < length, because substring(leftIndex + 1, rightIndex)
     * throws when the indices are equal or reversed. For example, "abcd" with 0 and 3 gives
     * "dbca".
     */
    public static String swapChars(String data, int leftIndex, int rightIndex) {
        char l = data.charAt(leftIndex);
        char r = data.charAt(rightIndex);
        String str = data.substring(0, leftIndex) + r + data.substring(leftIndex + 1, rightIndex) + l + data.substring(rightIndex + 1, data.length());
        return str;
    }

    public static void logUmengEvent(Context ctx, String eventName) {
        MobclickAgent.onEvent(ctx, eventName);
    }

    public static void logEvent(String eventName) {
        // Events are silently dropped until the application context has been set.
        if (BrowserApplication.appContext == null) return;
        MobclickAgent.onEvent(BrowserApplication.appContext, eventName);
    }

    /**
     * segs holds pairs of 1-based positions, swapped in order, and the result is then decoded and
     * turned into a String with the platform charset. An odd count runs past the array, and any
     * failure yields "".
     */
    public static String decodeSegments(String data, int... segs) {
        try {
            for (int i = 0; i < segs.length; i += 2) {
                int l = segs[i];
                int r = segs[i + 1];
                data = swapChars(data, l - 1, r - 1);
            }
            return new String(ByteCodec.decode(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = BrowserApplication.appContext.getResources().getDisplayMetrics();
        // Rounds half away from zero like pxToDp. For example, 10 dp at density 2.625 gives 26.75,
        // which becomes 26.
        return (int) (dp * displayMetrics.density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * The variable hour actually holds minutes within the hour, and min holds seconds within the
     * minute, so the output is "MM : SS" with whole hours dropped. For example, 3723000 ms gives 2
     * and 3, which prints as "02 : 03". Values 0 to 9 get a leading zero because x % 10 == x only
     * for them.
     */
    public static String formatDuration(String data) {
        long duration = Long.parseLong(data);
        long hour = (duration % (1000 * 60 * 60)) / (1000 * 60);
        String h = hour % 10 == hour ? "0" + hour : hour + "";
        long min = duration % (1000 * 60) / (1000);
        String m = min % 10 == min ? "0" + min : min + "";
        return h + " : " + m;
    }

    public static String getDomainSuffix() {
        // The trailing slash means rewriteUrl matches the suffix only when a path follows the
        // host.
        return ".portal.example/";
    }

    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception ex) {
        }

        return sdkVersion;
    }

    /**
     * get app name
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Resolves the app label from its resource id. Null is returned when this package's
            // own info cannot be found.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getOrientation(Context ctx) {
        // Returns the Configuration orientation constant, such as ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return ctx.getResources().getConfiguration().orientation;
    }

    public static String extractHost(String url) {
        try {
            return url.replaceAll("(?i)http(|s)://", "").split("/")[0];
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isUpdateAvailable(Context context) {
        int enable = com.dalneRen.config.UpdateConfig.getUpdateSwitch(context);
        String remoteVersionString = com.dalneRen.config.UpdateConfig.getRemoteVersion(context);
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            String localVersionString = info.versionName;
            // An update is reported only when the switch equals 1 and the local version is lower.
            // A non-numeric version part throws, and the method then returns false.
            return compareVersions(localVersionString, remoteVersionString) < 0 && enable == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares numeric parts left to right, treating missing parts as 0. So "1.2" equals "1.2.0",
     * and "1.10" is greater than "1.9". A non-numeric part throws NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    public static String buildHideElementsScript(ArrayList<String> list) {
        String script = "";
        // A single entry is passed straight to hideElements, and any other count builds a JS
        // array. Entries go unescaped into double-quoted JS literals, so they must not contain
        // quotes or backslashes. An empty list leads to an empty array and does nothing.
        if (list.size() == 1) {
            script += "setTimeout(hideElements(\"" + list.get(0) + "\")," + 200 + ");";
        } else {
            script += "var strArr = new Array();";
            for (int i = 0; i < list.size(); i++) {
                script += "strArr.push(\"" + list.get(i) + "\");";
            }
            script += "setTimeout(hideDomainElements(strArr)," + 200 + ");";
        }
        // The appended functions are function declarations, so the calls above can use them. For
        // each URL, every img src or a href that equals it after decodeURIComponent is handled
        // from the last match backwards. A fixed-position ancestor is removed if one exists.
        // Otherwise the enclosing anchor or the element itself is removed when it has siblings, or
        // else the nearest ancestor that has a sibling.
        script += "function hideDomainElements(arr){\n" +
                "\tfor(var i=0;i<arr.length;i++){\n" +
                "\t\thideElements(arr[i]);\n" +
                "\t}\n" +
                "}\n" +
                "function hideElements(url) {\n" +
                "    var isTagImg = false;\n" +
                "    var imgArr = document.getElementsByTagName(\"img\");\n" +
                "    for (var i = 0; i < imgArr.length; i++) {\n" +
                "        if (decodeURIComponent(imgArr[i].src) == url) {\n" +
                "            isTagImg = true;\n" +
                "            break;\n" +
                "        }\n" +
                "    }\n" +
                "    if (isTagImg) {\n" +
                "        for (var i = imgArr.length - 1; i >= 0; i--) {\n" +
                "            if (decodeURIComponent(imgArr[i].src) == url) {\n" +
                "            var parent = imgArr[i].parentNode;\n" +
                "            var isFixed = document.defaultView.getComputedStyle(parent, null)[\"position\"] == \"fixed\";\n" +
                "            while (!isFixed && parent.nodeName != \"BODY\") {\n" +
                "                parent = parent.parentNode;\n" +
                "                isFixed = document.defaultView.getComputedStyle(parent, null)[\"position\"] == \"fixed\";\n" +
                "            }\n" +
                "            if (isFixed) {\n" +
                "                removeElement(parent);\n" +
                "            } else {\n" +
                "                parent = imgArr[i].parentNode;\n" +
                "                while (parent.nodeName != \"A\" && parent.nodeName != \"BODY\") {\n" +
                "                    parent = parent.parentNode;\n" +
                "                }\n" +
                "                if (parent.nodeName == \"A\") {\n" +
                "                    if (parent.previousElementSibling != null || parent.nextElementSibling != null) {\n" +
                "                        removeElement(parent);\n" +
                "                    } else {\n" +
                "                        parent = parent.parentNode;\n" +
                "                        while (parent.previousElementSibling == null && parent.nextElementSibling == null) {\n" +
                "                            parent = parent.parentNode;\n" +
                "                        }\n" +
                "                        removeElement(parent);\n" +
                "                    }\n" +
                "\n" +
                "                } else {\n" +
                "                    if (imgArr[i].previousElementSibling != null || imgArr[i].nextElementSibling != null) {\n" +
                "                        removeElement(imgArr[i]);\n" +
                "                    } else {\n" +
                "                        parent = imgArr[i].parentNode;\n" +
                "                        while (parent.previousElementSibling == null && parent.nextElementSibling == null) {\n" +
                "                            parent = parent.parentNode;\n" +
                "                        }\n" +
                "                        removeElement(parent);\n" +
                "                    }\n" +
                "                }\n" +
                "            }          }\n" +
                "        }\n" +
                "    }\n" +
                "    var isTagA = false;\n" +
                "    var aArr = document.getElementsByTagName(\"a\");\n" +
                "    for (var i = 0; i < aArr.length; i++) {\n" +
                "        if (decodeURIComponent(aArr[i].href) == url) {\n" +
                "            isTagA = true;\n" +
                "            break;\n" +
                "        }\n" +
                "    }\n" +
                "    if (isTagA) {\n" +
                "        for (var i = aArr.length - 1; i >= 0; i--) {\n" +
                "            if (decodeURIComponent(aArr[i].href) == url) {\n" +
                "            parent = aArr[i].parentNode;\n" +
                "            isFixed = document.defaultView.getComputedStyle(parent, null)[\"position\"] == \"fixed\";\n" +
                "            while (!isFixed && parent.nodeName != \"BODY\") {\n" +
                "                parent = parent.parentNode;\n" +
                "                isFixed = document.defaultView.getComputedStyle(parent, null)[\"position\"] == \"fixed\";\n" +
                "            }\n" +
                "            if (isFixed) {\n" +
                "                removeElement(parent);\n" +
                "            } else {\n" +
                "                if (aArr[i].previousElementSibling != null || aArr[i].nextElementSibling != null) {\n" +
                "                    removeElement(aArr[i]);\n" +
                "                } else {\n" +
                "                    parent = aArr[i].parentNode;\n" +
                "                    while (parent.previousElementSibling == null && parent.nextElementSibling == null) {\n" +
                "                        parent = parent.parentNode;\n" +
                "                    }\n" +
                "                    removeElement(parent);\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "}    }\n" +
                "}" +
                "function removeElement(ele) {\n" +
                "    var parent = ele.parentNode;\n" +
                "    if (parent) {\n" +
                "        parent.removeChild(ele);\n" +
                "    }\n" +
                "}";
        return script;
    }

    /**
     * Counts CJK characters as 1 and everything else as 0.5, and stops the first time the width
     * reaches 3 or 3.5. At 3.5, the character that overshot is dropped. For example, "ab中文字"
     * returns "ab中文" and "abcde中文" returns "abcde". Text narrower than 3 returns null.
     */
    public static String truncateToWidth(String text) {
        double len = 0;
        for (int i = 0; i < text.length(); i++) {
            String si = text.substring(i, i + 1);
            //如果检测到汉字 就加1.0
            if (si.matches("[\\u4e00-\\u9fa5]")) {
                len++;
            }
            //半角加0.5
            else {
                len += 0.5;
            }
            if (len == 3.5d) {
                return text.substring(0, i);
            } else if (len == 3.0d) {
                return text.substring(0, i + 1);
            }
        }
        return null;
    }

    public static String getDeviceModel() {
        // Upper-cased with the default locale.
        return Build.MODEL.toUpperCase();//手机型号
    }

    /**
     * The result is tri-state: true for Wi-Fi connected or connecting, false for mobile connected
     * or connecting, and null for neither or on error. Wi-Fi is checked first and wins.
     */
    public static Boolean getNetworkConnectivity(Context context) {
        Boolean result = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getNetworkInfo can return null for a network type the device lacks. The resulting
            // exception is caught and the mobile check is tried next.
            NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                result = true;
            }
        } catch (Exception e) {
            result = null;
        }
        if (result == null) {
            try {
                NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                    result = false;
                }
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Creates the app folder and the download folder that initStorage has just chosen.
     */
    public static void initDirectories(Context context) {
        for (String path : new String[]{AppConstants.appDirPath, AppConstants.downloadDirPath, AppConstants.tempPath}) {
            if (path != null && !path.isEmpty()) {
                // mkdirs also creates missing parents. Its result is ignored, so directories that
                // already exist are fine.
                new File(path).mkdirs();
            }
        }
    }

    /**
     * A search-results page: the configured search URL, or a query parameter a search engine uses.
     */
    public static boolean isSearchUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith(ServerConfig.getInstance().getSearchUrl(BrowserApplication.appContext))
                || url.matches(".*[?&](word|wd|keyword|query|q)=.*");
    }

    /**
     * The text without its white space; null for null.
     */
    public static String cleanText(String text) {
        // \s without UNICODE_CHARACTER_CLASS covers only ASCII whitespace, so a full-width space
        // U+3000 stays in the text.
        return text == null ? null : text.replaceAll("\\s+", "");
    }
}
