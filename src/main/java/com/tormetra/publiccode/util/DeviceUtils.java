/*
 * Static helpers for an Android app: reading device and package facts (status bar and screen size,
 * version, manifest channel, MAC address, device id, network type), building user-agent strings,
 * changing window state (keyboard, brightness, status bar colour), parsing URLs and file names,
 * and writing or sharing files. Most methods stand alone, but some chain. rewriteUrl falls back on
 * getDeviceId2, which falls back on getUuid. getMobileUserAgent and getCachedUserAgent build on
 * getEscapedUserAgent, getFileName leans on containsSpecialChar, and shareFile uses getMimeType
 * and startActivitySafely. State shared between calls lives in static fields: the per-process
 * uuid, the cached user agent, and the last dialog with its auto-dismiss Handler. Settings and the
 * device id are kept through ConfigPrefs, so those survive a restart.
 */
package com.tormetra.publiccode.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.view.OpenFileDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceUtils {
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's own status_bar_height dimension by name; an id of 0 means the
        // platform has none, and the method then returns 0 instead of throwing.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Random id created lazily by getUuid and kept only for the life of the process; getDeviceId2
     * stores it through ConfigPrefs so it survives restarts.
     */
    private static String uuid;

    public static String getUuid() {
        if(TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Returns true for any context; the argument is not read.
     */
    public static boolean isSupported(Context context) {
        return true;
    }

    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL meta-data entry of the app's manifest; a missing meta-data
            // bundle throws inside the try and ends in "", while a missing key returns null.
            return info.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getEscapedUserAgent(Context context) {
        String userAgent = "";
        String ua = "";
        // API 17 and up ask WebView for its default agent; if that throws, and on older releases,
        // the http.agent system property is used. A null from that property makes the loop below
        // throw NullPointerException to the caller, which getMobileUserAgent catches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                ua = System.getProperty("http.agent");
            }
        } else {
            ua = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = ua.length(); i < length; i++) {
            char c = ua.charAt(i);
            // Keeps printable ASCII (32 to 126) and writes every other char as a backslash-u
            // escape with four lowercase hex digits, e.g. char 0xE9 becomes backslash u00e9, so
            // the result is plain ASCII and fit for an HTTP header.
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        userAgent = sb.toString();
        return userAgent;
    }

    static boolean isBeijingArea(Context context) {
        String currentCity = ConfigPrefs.getCurrentCity(context);
        // True when no current city is stored (empty string) or the stored city contains the one
        // fixed name checked here.
        return currentCity.isEmpty() || currentCity.contains("北京");
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final Activity activity) {
        // Passes null so hideKeyboardFromView falls back on the window's decor view.
        hideKeyboardFromView(activity,null);
    }

    public static void hideKeyboardFromView(final Activity activity,View view) {
        if(activity ==null){
            return;
        }
        // With no view given, the decor view supplies the window token; peekDecorView returns null
        // before the window has one, and then nothing is done.
        if(view==null){
            view = activity.getWindow().peekDecorView();
        }
        if(view==null){
            return;
        }
        final View finalV = view;
        // The hide runs on the UI thread, so callers may be on any thread; finalV exists because
        // the lambda can capture only effectively final locals.
        activity.runOnUiThread(()->{
            try{
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(finalV.getWindowToken(), 0);
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }

    public static boolean isUrl(String text) {
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;一-龥]]+)+)?"
                + "([.][a-z0-9]{0,}+|/?)";
        // The whole trimmed text must match (matches, not find), so a URL inside a sentence gives
        // false; a null text throws NullPointerException. The pattern is compiled on each call.
        boolean matches = Pattern.compile(regex).matcher(text.trim()).matches();
        return matches ? matches : matches;
    }

    public static boolean isHuaweiChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metadata bundle or key is no Huawei channel, as getUmengChannel gives "".
            return info.metaData.getString("UMENG_CHANNEL").equals(
                    "huawei");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean containsSpecialChar(final String str) {
        try {
            // Step one drops whitespace, step two drops Unicode punctuation (\p{P}); every char
            // left must be a letter, digit or CJK ideograph. Symbols outside \p{P}, such as + or
            // $, survive both steps and make the result true: "a,b" gives false, "a+b" gives true.
            // A null str throws inside the try and gives false.
            Pattern p_space = Pattern.compile("\\s*|\t*|\r*|\n*");
            Matcher m = p_space.matcher(str);
            String after = m.replaceAll("");
            String regEx = "\\p{P}";
            Pattern p = Pattern.compile(regEx);
            m = p.matcher(after);
            after = m.replaceAll("").trim();
            char[] arr_char = after != null ? after.toCharArray() : null;

            int number = arr_char != null ? arr_char.length : 0;
            for (int i = 0; i < number; i++) {
                if (!Character.isLetterOrDigit(arr_char[i])
                        && !("" + arr_char[i]).matches("[\\u4E00-\\u9FA5]+"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 判断是否密码是否为强密码
    public static boolean isStrongPassword(String psd) {
        // Looks for a run of at least 10 consecutive letters or digits holding at least one digit
        // and one cased letter; any other char resets all three counters. "abcde12345" passes at
        // its tenth char, "abcde-12345" resets at the dash and fails. countnum and countchar act
        // as flags, not counts, and a null psd throws.
        int countlen = 0;
        int countnum = 0;
        int countchar = 0;
        for (int i = 0; i < psd.length(); i++) {
            char k = psd.charAt(i);
            if (Character.isLetterOrDigit(k)) {
                countlen++;
                if (Character.isDigit(k))
                    countnum = 1;
                if (Character.isLowerCase(k) || Character.isUpperCase(k))
                    countchar = 1;
                if (countlen >= 10 && countnum != 0 && countchar != 0)
                    return true;
            } else {
                countlen = 0;
                countnum = 0;
                countchar = 0;
            }
        }
        return false;
    }

    public static boolean isNonTier1City(Context context) {
        try {
            // A comment rule of "1" makes the result false at once. Otherwise an empty city counts
            // as true, and a stored city is true only when find locates none of the five listed
            // names anywhere in it; any exception gives false.
            boolean result = !ConfigPrefs.getHwCommentRule(context).equals("1");
            if (result) {
                String city = ConfigPrefs.getCurrentCity(context);
                if (!city.equals("")) {
                    String regEx = "北京|上海|广州|深圳|杭州";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(city);
                    result = !m.find();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The last dialog shown; each showDialog call overwrites it.
     */
    private static OpenFileDialog dialog;
    public static boolean enabled;
    /**
     * Handler of the most recent showDialog call; a dialog's dismiss or cancel listener clears it
     * only while it still points to that call's own Handler.
     */
    static Handler dismissHandler;

    public static void showDialog(Activity mContext, String mFileName, String mPath, int type) {
        OpenFileDialog.Builder builder = new OpenFileDialog.Builder(mContext);
        builder.setType(type);
        builder.setFileName(mFileName);
        builder.setFilePath(mPath);
        final OpenFileDialog shownDialog = builder.create();
        dialog = shownDialog;
        dialog.show();
        // new Handler() binds to the calling thread's Looper, so showDialog must run on a thread
        // that has one, normally the UI thread.
        final Handler timer = new Handler();
        dismissHandler = timer;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Each call's listeners cancel only their own timer; the identity check keeps an
                // older dialog from clearing the Handler of a newer one shown since.
                timer.removeCallbacksAndMessages(null);
                if(dismissHandler==timer){
                    dismissHandler = null;
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                timer.removeCallbacksAndMessages(null);
                if(dismissHandler==timer){
                    dismissHandler = null;
                }
            }
        });
        // 10 秒后自动关闭对话框
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownDialog==null){
                    return;
                }
                shownDialog.dismiss();
            }
        },10*1000);
    }

    public static int pxToSp(Context context, float pxValue) {
        // Divides by scaledDensity, which includes the user's font scale, and rounds half up: 32
        // px at 3.0 gives 10.67 + 0.5, truncated to 11.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static boolean writeFile(String filePath, String msg) {
        try {
            File f = new File(filePath);
            // A new file needs its parent directories first; an existing one is deleted and
            // FileOutputStream recreates it, so old content is replaced, not appended. A bare name
            // with no parent makes new File(null) throw, which returns false.
            if (!f.exists()) {
                new File(f.getParent()).mkdirs();
                f.createNewFile();
            } else {
                f.delete();
            }
            FileOutputStream fos = new FileOutputStream(f);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(msg.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void applyServerConfig(Context context, JSONObject jsonObject) {
        // optString returns "" for an absent key, so every key missing from jsonObject overwrites
        // its stored setting with an empty string; only splash2Interval has its own default, 5.
        // The useractionconfig value goes to CaptchaManager instead of ConfigPrefs.
        ConfigPrefs.setGxbVersion(context, jsonObject.optString("gxbversion"));
        ConfigPrefs.setNovelTranscodeRegexExt(context, jsonObject.optString("noveltranscoderegexext"));
        ConfigPrefs.setNovelTranscodeAdConfig(context, jsonObject.optString("noveltranscodeadconfig"));
        ConfigPrefs.setSplashAdConfig(context, jsonObject.optString("splashconfig"));
        ConfigPrefs.setSplashAdConfig2(context, jsonObject.optString("splashconfig2"));
        ConfigPrefs.setSplashAdConfig3(context, jsonObject.optString("splashconfig3"));
        ConfigPrefs.setSplashAdConfig4(context, jsonObject.optString("splashconfig4"));
        ConfigPrefs.setMessageAdConfig(context, jsonObject.optString("messageconfig"));
        ConfigPrefs.setNewsIsShowConfig(context, jsonObject.optString("newsconfig"));
        ConfigPrefs.setNewsMessageAdConfig(context, jsonObject.optString("newsmessageconfig"));
        ConfigPrefs.setShareAppTextConfig(context, jsonObject.optString("shareapptext"));
        ConfigPrefs.setFeedbackUrl(context, jsonObject.optString("feedbackurl"));
        ConfigPrefs.setRewardAdConfig(context, jsonObject.optString("rewardadconfig"));
        ConfigPrefs.setMiniProgramConfig(context, jsonObject.optString("miniprogramconfig"));
        ConfigPrefs.setHwCommentRule(context, jsonObject.optString("commentrule"));
        ConfigPrefs.setRecordUserAction(context, jsonObject.optString("recorduseraction"));
        CaptchaManager.saveBlackDeviceConfig(context, jsonObject.optString("useractionconfig"));
        ConfigPrefs.setSplash2Interval(context, jsonObject.optInt("splash2Interval", 5));
        ConfigPrefs.setInjectYlJs(context, jsonObject.optString("injectyljs"));
    }

    public static void shareFile(Context context, String title, String filePath, String pkg) {
        File file = new File(filePath);
        // Does nothing when the file is missing. The MIME type comes from title's extension, not
        // from filePath.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(getMimeType(title));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.parse("file://" + filePath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            startActivitySafely(context, Intent.createChooser(intent, "Share File"));
        }
    }

    public static boolean isNewUser(Context context) {
        // True only within the first four recorded runs and while isBeijingArea holds, which
        // includes the case of no stored city.
        return ConfigPrefs.getAppRunNumber(context) <= 4 && isBeijingArea(context);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // On failure the first error goes to MobclickAgent, then the start is retried with
        // FLAG_ACTIVITY_NEW_TASK, which startActivity needs when context is not an Activity. A
        // second failure is only printed, and the flag stays on the caller's intent.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                MobclickAgent.reportError(context, e);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void setStatusBarStyle(Activity activity, int statusBarStyle) {
        // Below API 21 nothing is changed. Night mode, read from the default preferences key
        // browser_model, overrides statusBarStyle with one fixed colour; otherwise the third
        // argument is false only for styles 1 and 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean nightModel = sp.getString("browser_model", "day").equals("night");
            if(nightModel){
                StatusBarStyler.setStatusBarColor(activity, 0xff0f1217, false);
            }else{
                StatusBarStyler.setStatusBarColor(activity, getStatusBarColor(statusBarStyle, activity), statusBarStyle != 3 && statusBarStyle != 1);
            }
        }
    }

    /**
     * 设置亮度
     */
    public static void setScreenBrightness(Context context, int brightness) {
        try {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // -1 hands brightness back to the system; any other value is scaled from 0–255 to 0–1,
            // with 0 and negatives raised to 1, so 128 gives about 0.502 and 0 gives 1/255. The
            // cast to Activity throws for other contexts, which is caught and leaves the window
            // unchanged.
            if (brightness == -1) {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
            }
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds half away from zero: 3 dp at density 2.75 is 8.25 + 0.5 = 8.75, cast to 8; -3 dp
        // is -8.25 - 0.5, cast to -8.
        return (int) (dp * context.getResources().getDisplayMetrics().density
                + ((dp >= 0) ? 0.5f : -0.5f));
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when either provider is switched on in settings; it does not mean a location fix is
        // available.
        return gps_enabled || network_enabled;
    }


    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // labelRes is the id of the label's string resource; only NameNotFoundException is
            // caught, and it turns into null.
            return context.getResources().getString(
                    packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int[] getViewLocation(View view) {
        // Fills {x, y} with the view's top-left corner in its window's coordinates.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    private static int getStatusBarColor(int statusBarState, Activity activity) {
        // Any style other than 1, 2 or 3 keeps this default.
        int mStatusBarColor = 0xffffffff;
        if (statusBarState == 1) {
            mStatusBarColor = 0xff11141a;
        }
        if (statusBarState == 2) {
            mStatusBarColor = activity.getResources().getColor(R.color.main_back);
        }
        if (statusBarState == 3) {
            mStatusBarColor = activity.getResources().getColor(R.color.black);
        }
        return mStatusBarColor;
    }

    public static int findNthMatchIndex(String text, String token, int k) {
        // token is a regex, not a literal. The loop stops on the k-th match and its start is
        // returned, e.g. text "a,b,c", token "," and k 2 give 3. With fewer than k matches, or k
        // below 1, the loop ends on a failed find and start() throws IllegalStateException.
        Pattern pattern = Pattern.compile(token);
        Matcher matcher = pattern.matcher(text);

        int count = 0;
        while (matcher.find()) {
            if (++count == k) {
                break;
            }
        }
        return matcher.start();
    }

    public static String rewriteUrl(Context context, String url) {
        // The order of checks matters. The fixed prefix is replaced by the stored spitaobaourl
        // value when one exists. A URL ending in deviceid= gets getDeviceId2 appended. Only then
        // are the two host rules tried.
        if(url.startsWith("https://ai.m.taobao.com/")){
            String spitaobaourl = ConfigPrefs.getConfigValue(context, "spitaobaourl", "");
            if(!spitaobaourl.equals("")){
                return spitaobaourl;
            }
            return url;
        }
        if(url.endsWith("deviceid=")){
            String deviceId= getDeviceId2(context);
            return url+deviceId;
        }
        if(ConfigPrefs.isWyBlack(context)) {
            // On the first host the from value is captured up to the end, & or /, and every
            // "=value" in the whole URL is emptied: "...?from=abc&x=1" becomes "...?from=&x=1".
            // The second rule does the same for pid or bid on the other host; the first rule that
            // finds a non-empty value returns.
            Pattern pattern = Pattern.compile("://m.baidu.com([\\s\\S]*?)from=([\\s\\S]*?)($|&|/)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String from = matcher.group(2);
                if (!TextUtils.isEmpty(from)) {
                    return url.replace("=" + from, "=");
                }
            }
            pattern = Pattern.compile("://wap.sogou.com([\\s\\S]*?)(p|b)id=([\\s\\S]*?)($|&)", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(url);
            if (matcher.find()) {
                String from = matcher.group(3);
                if (!TextUtils.isEmpty(from)) {
                    return url.replace("=" + from, "=");
                }
            }
        }
        return url;
    }

    public static int getVersionCode(Context mContext) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        String pkName = mContext.getPackageName();
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId2(Context context){
        // A stored id always wins. Otherwise the telephony id is tried, with its exceptions
        // caught, and an empty or null result falls back to getUuid. Whatever is chosen is saved,
        // so later calls, even after a restart, return the same id.
        String deviceId = ConfigPrefs.getDeviceUuid(context);
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(deviceId)){
            deviceId = getUuid();
        }
        ConfigPrefs.setDeviceUuid(context, deviceId);
        return deviceId;
    }

    public static String getHost(String url) {
        try {
            String host = url.replaceAll("(?i)http(|s)://", "").split("/")[0];
            return host;
        } catch (Exception e) {
            return "";
        }
    }
    public static String getChannelCode(Context context){
        // Maps known package names to short codes; an unknown package, and the one listed case
        // that sets nothing, give "".
        String pkgName = context.getPackageName();
        String channelCode = "";
        switch (pkgName){
            case "com.solsatra.qpbrowser":
                channelCode = "qp";
                break;
            case "com.tormetra.wbrowser":
                channelCode = "w";
                break;
            case "com.my.browserplus":
                channelCode = "jia";
                break;
            case "com.moying.browserplus":
                channelCode = "plus";
                break;
            case "com.jx.safebrowser":
                channelCode = "a";
                break;
            case "com.jx.fastbrowser":
                channelCode = "g";
                break;
            case "com.jx.browserpro":
                channelCode = "browserpro";
                break;
            case "com.jx.minibrowser":

                break;
            case "com.solsatra.uabrowser":
                channelCode = "ua";
                break;
            case "com.jx.privatebrowser":
                channelCode = "p";
                break;
            case "com.pcpop.popapk":
                channelCode = "h";
                break;
        }
        return channelCode;
    }

    public static String getFileName(String urlString, String contentDisposition) {
        String filename = "";

        // Step one takes the Content-Disposition filename value up to ; or the end, trimmed and
        // with quotes removed: attachment; filename="a%20b.pdf" gives a%20b.pdf.
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.toLowerCase().contains("filename=")) {
            try {
                Pattern pattern = Pattern.compile("filename=([^;]*)(;|$)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(contentDisposition);
                if (matcher.find()) {
                    filename = matcher.group(1).trim();
                    filename = filename.replaceAll("\"|'", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Step two falls back to the last URL path segment, cut at its last ?, when no name was
        // found or the name holds symbols: ".../d/f.apk?x=1" gives "f.apk". With no slash the
        // whole string is used.
        if (TextUtils.isEmpty(filename) || containsSpecialChar(filename)) {
            try {
                filename = urlString.substring(urlString.lastIndexOf("/") + 1);
                filename = filename.contains("?") ? filename.substring(0, filename.lastIndexOf("?")) : filename;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Step three percent-decodes as UTF-8, where + also becomes a space. If that yields
            // symbols, such as the U+FFFD replacement char from bytes that are not UTF-8, the raw
            // name is decoded as GBK instead. a%20b.pdf decodes to "a b.pdf", whose space and dot
            // containsSpecialChar drops, so it is kept. A failed decode leaves the name undecoded.
            String temp = URLDecoder.decode(filename, "UTF-8");
            if (containsSpecialChar(temp)) {
                filename = URLDecoder.decode(filename, "GBK");
            } else {
                filename = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filename;
    }

    public static String getMacAddress2(Context context) {
        // Below API 23 WifiManager is asked; from API 23 on, the wlan0 interface is read directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getWifiMacAddress(context);
        } else {
            return getWlanMacAddress();
        }
    }

    private static String getWifiMacAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Any exception, such as from a null connection info, leaves "".
            mac = TextUtils.isEmpty(wifiManager.getConnectionInfo().getMacAddress()) ? ""
                    : wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    private static String getWlanMacAddress() {
        String mac = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only wlan0 is used, and the first one found returns: each byte becomes two
                // uppercase hex digits joined by colons, so six bytes give a 17-char string. A
                // missing hardware address, no wlan0 or an error all give "".
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] hardwareAddress = intf.getHardwareAddress();
                if (hardwareAddress == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : hardwareAddress) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return TextUtils.isEmpty(buf.toString()) ? "" : buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static Boolean getActiveNetworkState(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Three-valued result: TRUE when Wi-Fi is connected or connecting, FALSE when only mobile
        // data is, null when neither is or both lookups fail. Wi-Fi is checked first, so it wins
        // when both are up; callers must check for null before unboxing.
        Boolean mActiveNetworkState = null;
        try {
            NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifiInfo.getState();
            if (wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING) {
                mActiveNetworkState = true;
            }
        } catch (Exception e) {

        }
        if (mActiveNetworkState == null) {
            try {
                NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State mobileState = networkInfo.getState();
                if (mobileState == NetworkInfo.State.CONNECTED
                        || mobileState == NetworkInfo.State.CONNECTING) {
                    mActiveNetworkState = false;
                }
            } catch (Exception e) {

            }
        }
        return mActiveNetworkState;
    }

    public static String getPcUserAgent(Context context) {
        String extra = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            String pkgName = context.getPackageName();
            // The suffix is ;haowangzhi; plus the last package segment, a space and the version
            // code: package a.b.c at version 12 adds ";haowangzhi;c 12". On lookup failure the
            // suffix stays empty.
            extra = ";haowangzhi;" + pkgName.substring(pkgName.lastIndexOf(".") + 1) + " " + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36;pcua" + extra;
    }

    public static String getMobileUserAgent(Context context) {
        String extra = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            String pkgName = context.getPackageName();
            // Same suffix as getPcUserAgent with one more bracketed token in front.
            extra = ";(HUAWEI);haowangzhi;" + pkgName.substring(pkgName.lastIndexOf(".") + 1) + " " + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If getEscapedUserAgent throws, for example on a null http.agent property, the fixed
            // mobile agent below gets the same suffix instead.
            return getEscapedUserAgent(context) + extra;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30" + extra;
    }

    public static String randomDigits(int count) {
        String digits = "";
        for (int i = 0; i < count; i++) {
            // Each position is an independent digit 0–9 from Math.random, so leading zeros are
            // kept, e.g. "0371" for a count of 4; a count of 0 or less gives "".
            digits += String.valueOf((int) (Math.random() * 10));
        }
        return digits;
    }

    /**
     * Built once per process by getCachedUserAgent.
     */
    private static String cachedUserAgent ;

    public static String getCachedUserAgent(Context context) {
        if(TextUtils.isEmpty(cachedUserAgent)){
            try {
                // Escaped agent, a space, then the package name directly followed by the version
                // code with no separator, e.g. "com.x.y42". A failure stores "", so the next call
                // tries again.
                cachedUserAgent = getEscapedUserAgent(context) + " " + context.getPackageName() + getVersionCode(context);
            }catch (Exception e){
                cachedUserAgent = "";
                e.printStackTrace();
            }
        }
        return cachedUserAgent;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Matches by suffix, case-sensitive and in order, so "a.JPG" falls through to the wildcard
     * type, as does any name without a listed extension; the four image suffixes share the image
     * wildcard.
     */
    private static String getMimeType(String name) {
        String type = "";
        if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else if (name.endsWith(".txt")) {
            type = "text/plain";
        } else if (name.endsWith(".rar")) {
            type = "application/x-rar-compressed";
        } else if (name.endsWith(".zip")) {
            type = "application/zip";
        } else if (name.endsWith(".pdf")) {
            type = "application/pdf";
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            type = "application/msword";
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else if (name.endsWith(".mp3")) {
            type = "audio/x-mpeg";
        } else if (name.endsWith(".wma")) {
            type = "audio/x-ms-wma";
        } else if (name.endsWith(".rm") || name.endsWith(".rmvb")) {
            type = "audio/x-pn-realaudio";
        } else if (name.endsWith(".avi")) {
            type = "video/x-msvideo";
        } else if (name.endsWith(".mp4")) {
            type = "video/mp4";
        } else if (name.endsWith(".3gp")) {
            type = "video/3gpp";
        } else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
            type = "image/*";
        } else {
            type = "*/*";
        }
        return type;
    }


}
