/*
 * Holds process-wide paths, counters, flags and screen measurements as mutable static fields, plus
 * checks that decide which content and behavior apply. Several fields read
 * BrowserApplication.appContext while the class initializes, so that context must be set before
 * any member here is first touched, or class loading fails. The config checks read a stored city
 * and city list through PreferenceStore and a parsed number through ConfigPrefs, with
 * matchesRegionRule feeding checkLaunchFlag. The device checks compare Build.BRAND and
 * Build.MANUFACTURER, and the URL checks are plain prefix or substring tests.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.tormetra.publiccode.util.ConfigPrefs;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.settings.ServerConfig;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConstants {

    /**
     * Read once, at class load, like every initializer here that uses appContext.
     */
    public static String packageName = BrowserApplication.appContext.getPackageName();
    public static String packageNameKey = "packagename";
    public static String appFolderName = "haowangzhi";

    /**
     * Root of shared external storage with a trailing separator, captured once at class load;
     * appDirPath and downloadDirPath are built on it and hold the same string.
     */
    public static String sdcardPath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator;
    public static String appDirPath = sdcardPath
            + appFolderName + File.separator;
    public static String downloadDirPath = sdcardPath
            + appFolderName + File.separator;

    public static String tempPath = "";

    /**
     * Starts with a slash but carries no storage root, so it names a location only once a caller
     * joins it to some base directory.
     */
    public static final String downloadPath =
            "/Android/data/" + BrowserApplication.appContext.getPackageName() + "/files/Download/";

    public static int sdkVersion = Build.VERSION.SDK_INT;

    public static int downloadCounter;
    public static int launchCounter;

    public static int pageCount = 0;
    public static int itemCount = 0;

    /**
     * One fixed file directly under the external storage root, shared by every use of this field.
     */
    public static String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + "temp.png";

    public static boolean statusFlag = false;
    public static boolean stateFlag = false;
    public static boolean modeFlag = false;
    public static boolean enabledFlag = true;

    public static int selectedIndex = 0;
    public static int selectedCount = 0;

    public static boolean optionFlag = false;
    public static boolean switchFlag = false;

    public static long timeW = 0;

    /**
     * Set by SplashActivity once start-up is done. BrowserActivity and DownloadManagerActivity
     * send the user through SplashActivity while it is false.
     */
    public static boolean appInitialized = false;

    /**
     * Screen size in pixels, set when the app starts.
     */
    public static int featureCountL;
    public static int featureCountM;

    /**
     * Height and width in pixels of a 16:9 video or ad area across the screen.
     */
    public static int counterS;
    public static int counterT;

    /**
     * Edge-swipe state of the page's scroll parent.
     */
    public static boolean notHorizontalSwipe;
    public static boolean leftSwipeArmed;
    public static boolean leftSwipeEnabled;
    public static boolean rightSwipeEnabled;

    /**
     * Whether the in-page video player plays its video in a loop.
     */
    public static boolean loopPlayback;

    public static String debugTag = "";

    /**
     * Default for the stored book address; getBookUrl also falls back to it for one specific
     * stored value.
     */
    public static String defaultBookUrl = "https://m.baidu.com/sf?openapi=1&dspName=iphone&dsp=iphone&from_sf=1&pd=bookstore&resource_id=5077&type=2&card_id=5143&word=%E5%85%A8%E9%83%A8%E5%88%86%E7%B1%BB&title=%E6%9B%B4%E5%A4%9A%E6%8E%A8%E8%8D%90&tag1=%E5%85%A8%E9%83%A8%E5%88%86%E7%B1%BB&lid=9796099072406460808&referlid=9796099072406460808&ms=1&frsrcid=5143&frorder=1";

    /**
     * The stored city list is wrapped in parentheses and compiled as a regular expression, and
     * find() succeeds on a match anywhere in the city, so list "A|B" with city "xB" gives true. An
     * empty city, an empty list (the pattern "()" matches everything) or any exception, such as a
     * malformed pattern, also gives true.
     */
    public static boolean matchesRegionRule() {
        try {
            String city = PreferenceStore.getCurrentCity(BrowserApplication.appContext);
            if (!city.equals("")) {
                String cities = PreferenceStore.getNoLocationCities(BrowserApplication.appContext);
                String regex = "(" + cities + ")";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(city);
                return m.find();
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Parses the stored news config as an int. Value 1 always gives true; value 2 gives true only
     * when matchesRegionRule is false, that is a non-empty city the list does not match; every
     * other value and any parse failure give false. Example: value 2 with no stored city gives
     * false, since an empty city makes matchesRegionRule return true.
     */
    public static boolean checkLaunchFlag(Context context) {
        try {
            int newsIsShowConfig = Integer.parseInt(ConfigPrefs.getNewsIsShowConfig(context));

            if (!matchesRegionRule() && newsIsShowConfig == 2) {
                return true;
            }
            if (newsIsShowConfig == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Case-insensitive exact match of brand or manufacturer against one literal, with any
     * exception giving false; the next two checks follow the same pattern.
     */
    public static boolean isHuaweiDevice() {
        try {
            if (Build.BRAND.equalsIgnoreCase("huawei")
                    || Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMeizuDevice() {
        try {
            if (Build.BRAND.equalsIgnoreCase("meizu")
                    || Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOppoDevice() {
        try {
            if (Build.BRAND.equalsIgnoreCase("oppo")
                    || Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the exact-match checks above, this is true when the lowercased brand or manufacturer
     * merely contains "mi" or "hm" anywhere.
     */
    public static boolean isXiaomiDevice() {
        try {
            String brand = Build.BRAND;
            String rel = Build.MANUFACTURER;
            if (brand.toLowerCase().indexOf("mi") > -1
                    || brand.toLowerCase().indexOf("hm") > -1
                    || rel.toLowerCase().indexOf("mi") > -1
                    || rel.toLowerCase().indexOf("hm") > -1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only plain http prefixes are tested, so an https address never matches. One pair of prefixes
     * uses the SDK domain read from ServerConfig on each call, the other a fixed host; the path
     * must begin with /game/ or /open/.
     */
    public static boolean isGameUrl(String url) {
        String host = ServerConfig.getInstance().getSdkDomain();
        if (url.startsWith("http://" + host + "/game/")
                || url.startsWith("http://" + host + "/open/")
                || url.startsWith("http://h5.portal.example/game/")
                || url.startsWith("http://h5.portal.example/open/")) {
            return true;
        }
        return false;
    }

    /**
     * Substring tests, so either marker may sit anywhere in the URL, including its query string.
     */
    public static boolean isDeviceAndroidUrl(String url) {
        if (url.contains("device=android")
                || url.contains("/open/index.html?spid=")) {
            return true;
        }
        return false;
    }

    /**
     * Whether a visited page goes into the history: every page but the statistic host's.
     */
    public static boolean isHistoryUrl(String url) {
        // Prefix test on plain http only, so the same host reached over https is still recorded.
        if (url.startsWith("http://statistic.portal.example/")) {
            return false;
        }
        return true;
    }

    /**
     * True once the server has enabled this version (its stored review state is "1").
     */
    public static boolean isOnlineMode() {
        return PreferenceStore.isReviewed(BrowserApplication.appContext);
    }

    /**
     * Logs a book_click event on every call, then returns the address stored under spbookurl, or
     * defaultBookUrl when nothing is stored; one fixed stored value is also swapped for the
     * default.
     */
    public static String getBookUrl() {
        BrowserUtils.logEvent("book_click");
        String bookUrl = PreferenceStore.getString(BrowserApplication.appContext, "spbookurl", defaultBookUrl);
        if (bookUrl.equals("http://ubook.qq.com/8/index.html")) {
            bookUrl = defaultBookUrl;
        }
        return bookUrl;
    }

}
