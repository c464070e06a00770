/*
 * Keeps the app's settings and small state in one private SharedPreferences file named config,
 * reached through getPrefs. Each key has a typed getter and setter pair and a default for when it
 * was never written. Most setters use commit, which writes to disk before returning; a few use
 * apply, which returns at once and writes in the background, though readers in the same process
 * see the new value immediately. Beyond plain values, the file holds a string list as a count plus
 * numbered keys, per-domain login data as one Gson JSON string, and a review flag keyed by version
 * name. ShortcutHelper writes its own flag into the same file.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceStore {
    /**
     * Key that holds the number of saved history entries; getHistoryList reads exactly that many
     * numbered keys.
     */
    private static String listSizeKey = "hashcodelistfragmentno";
    /**
     * Prefix of the per-entry keys: entry i is stored under this prefix followed by i, so index 2
     * uses the prefix plus "2".
     */
    private static String listItemKeyPrefix = "hashcodelistfragmentstring";

    //软件当前版本是否为审核版----------------------------------------------------------------------
    public static boolean isReviewed(Context context) {
        // Delegates with an empty version, so the installed app's version name is used. The result
        // is true only when the value stored for that version is exactly "1", as written by
        // setReviewed.
        return isReviewed(context, "").equals("1");
    }

    public static boolean hasPermission(Context context) {
        return getPrefs(context).getBoolean("is_have_permission", false);
    }

    public static void setHasPermission(Context context, boolean hasPermission) {
        getPrefs(context).edit().putBoolean("is_have_permission", hasPermission).apply();
    }

    //增加弹窗展示次数--------------------------------------------------------------------------
    public static void incrementDialogTimesNight(Context context) {
        // Read then write: a stored 3 becomes 4, and with nothing stored the default 0 gives 1.
        int dialogTimes = getDialogTimesNight(context);
        getPrefs(context).edit().putInt("dialog_times_night", dialogTimes + 1).commit();
    }

    //获取弹窗展示次数--------------------------------------------------------------------------
    public static int getDialogTimesNight(Context context) {
        return getPrefs(context).getInt("dialog_times_night", 0);
    }
    //设置评论日期---------------------------------------------------------------------------
    public static void setCommentDate(Context context, String value) {
        getPrefs(context).edit().putString("comment_date", value).commit();
    }

    public static void setCameraPermission(Context context, boolean has_camera_permission) {
        getPrefs(context).edit().putBoolean("camera_permission_state", has_camera_permission).apply();
    }

    public static boolean hasCameraPermission(Context context) {
        return getPrefs(context).getBoolean("camera_permission_state", false);
    }

    //设置评论日期---------------------------------------------------------------------------
    public static void setCommentDateNight(Context context, String value) {
        getPrefs(context).edit().putString("comment_date_night", value).commit();
    }

    //获取评论日期---------------------------------------------------------------------------
    public static String getCommentDateNight(Context context) {
        // Date values are plain strings, and "0" comes back when none was ever stored;
        // getCommentDate and getRunDate work the same way.
        return getPrefs(context).getString("comment_date_night", "0");
    }

    //获取评论日期---------------------------------------------------------------------------
    public static String getCommentDate(Context context) {
        return getPrefs(context).getString("comment_date", "0");
    }

    //设置启动日期---------------------------------------------------------------------------
    public static void setRunDate(Context context, String value) {
        getPrefs(context).edit().putString("run_date", value).commit();
    }

    //获取启动日期---------------------------------------------------------------------------
    public static String getRunDate(Context context) {
        return getPrefs(context).getString("run_date", "0");
    }

    //设置启动次数---------------------------------------------------------------------------
    public static void setRunNumNight(Context context, int value) {
        getPrefs(context).edit().putInt("runNum_night", value).commit();
    }

    //获取启动次数---------------------------------------------------------------------------
    public static int getRunNumNight(Context context) {
        return getPrefs(context).getInt("runNum_night", 0);
    }

    //评论提示---------------------------------------------------------------------------
    public static void setHasComment(Context context, boolean state) {
        getPrefs(context).edit().putBoolean("hasComment", state).commit();
    }

    public static boolean hasComment(Context context) {
        return getPrefs(context).getBoolean("hasComment", false);
    }

    public static boolean isVideoGuide(Context context) {
        return getPrefs(context).getBoolean("video_guide", false);
    }

    public static void setVideoGuide(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("video_guide", value).commit();
    }

    public static boolean isShowAd(Context context) {
        // Defaults to true, so ads show until setShowAd stores false.
        return getPrefs(context).getBoolean("name_isshowad_sp", true);
    }

    public static void setShowAd(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("name_isshowad_sp", value).commit();
    }

    public static int getUserLoginType(Context context) {
        return getPrefs(context).getInt("name_userlogintype_sp", 0);
    }

    public static void setUserLoginType(Context context, int value) {
        getPrefs(context).edit().putInt("name_userlogintype_sp", value).commit();
    }

    /**
     * Whether the next home labels from the server replace the stored ones; true until the first
     * labels arrive.
     */
    public static boolean isRestoreLabels(Context context) {
        return getPrefs(context).getBoolean("firstopen", true);
    }

    public static void setRestoreLabels(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("firstopen", value).commit();
    }

    public static boolean isShowImgNotice(Context context) {
        return getPrefs(context).getBoolean("show_img_notice", false);
    }

    public static void setShowImgNotice(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("show_img_notice", value).commit();
    }

    public static boolean isShowDownloadNotice(Context context) {
        return getPrefs(context).getBoolean("show_download_notice", false);
    }

    public static void setShowDownloadNotice(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("show_download_notice", value).commit();
    }

    public static int getDownloadPosition(Context context) {
        // Defaults to 2 when no position was stored.
        return getPrefs(context).getInt("download_position", 2);
    }

    public static void setDownloadPosition(Context context, int value) {
        getPrefs(context).edit().putInt("download_position", value).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Every accessor in this class uses this file name and mode, so all keys share one
        // namespace, together with the shortcut flag from ShortcutHelper. A new key must not reuse
        // an existing name.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the list from the count key and the numbered entry keys, in index order. With no
     * count stored it returns an empty list, and an index whose key is absent gives a null
     * element.
     */
    public static List<String> getHistoryList(Context context) {
        List<String> hashcodesList = new ArrayList<String>();
        SharedPreferences prefs = getPrefs(context);
        int listSize = prefs.getInt(listSizeKey, 0);
        for (int i = 0; i < listSize; i++) {
            hashcodesList.add(prefs.getString(listItemKeyPrefix + i, null));
        }
        return hashcodesList;
    }

    public static void saveHistoryList(Context context, List<String> hashcodesList) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // The count and the entries go into one editor, so a single commit stores both. Saving a
        // shorter list leaves the old higher-numbered keys in the file, but getHistoryList never
        // reads past the new count. For example, saving [a, b] after [a, b, c] keeps key 2 and
        // sets the count to 2.
        editor.putInt(listSizeKey, hashcodesList.size());
        for (int i = 0; i < hashcodesList.size(); i++) {
            editor.putString(listItemKeyPrefix + i, hashcodesList.get(i));
        }
        editor.commit();
    }

    public static void setNoLocation(Context context, String citys) {
        getPrefs(context).edit().putString("spNoLocation", citys).commit();
    }

    public static String getNoLocationCities(Context context) {
        String no_location_citys = getPrefs(context).getString("spNoLocation", "");
        // An empty stored value, including a key that was never set, falls back to a built-in list
        // of five city names separated by |.
        if (no_location_citys.isEmpty()) no_location_citys = "北京|上海|广州|深圳|杭州";
        return no_location_citys;
    }

    public static void setCurrentCity(Context context, String currentcity) {
        getPrefs(context).edit().putString("sp_currentcity", currentcity).commit();
    }

    public static String getCurrentCity(Context context) {
        return getPrefs(context).getString("sp_currentcity", "");
    }

    public static void putString2(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Generic accessor for callers that choose their own key; getStringOrEmpty and putString2 work
     * on this same file.
     */
    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static int getFullY(Context context) {
        // Returns -1 until setFullY stores a position; getFullX behaves the same way with its own
        // key.
        return getPrefs(context).getInt("full_y", -1);
    }

    public static void setFullY(Context context, int fullYPos) {
        getPrefs(context).edit().putInt("full_y", fullYPos).apply();
    }

    public static int getFullX(Context context) {
        return getPrefs(context).getInt("full_x", -1);
    }

    public static void setFullX(Context context, int fullXPos) {
        getPrefs(context).edit().putInt("full_x", fullXPos).apply();
    }

    public static boolean isFullFirstOpen(Context context) {
        return getPrefs(context).getBoolean("full_firstOpen", false);
    }

    public static void setFullFirstOpen(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("full_firstOpen", value).commit();
    }

    public static boolean isFullscreen(Context context) {
        return getPrefs(context).getBoolean("name_isfullscreen_sp", false);
    }

    public static void setFullscreen(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("name_isfullscreen_sp", value).commit();
    }

    public static int getOrientationStatus(Context context) {
        // Defaults to 1; the setter for this key is named setOriStatus.
        return getPrefs(context).getInt("ori_status", 1);
    }

    public static void setOriStatus(Context context, int value) {
        getPrefs(context).edit().putInt("ori_status", value).commit();
    }

    public static boolean isFirstClickShield(Context context) {
        return getPrefs(context).getBoolean("name_isfirstclickshield_sp", false);
    }

    public static void setFirstClickShield(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("name_isfirstclickshield_sp", value).commit();
    }

    public static int getScreenWidth(Context context) {
        // Defaults to 360 when no width was stored.
        return getPrefs(context).getInt("ScreenWidth_int", 360);
    }

    public static void setScreenWidth(Context context, int value) {
        getPrefs(context).edit().putInt("ScreenWidth_int", value).commit();
    }

    public static int getNightColor(Context context) {
        return getPrefs(context).getInt("name_nightcolor_md5", 92);
    }

    public static void setNightColor(Context context, int id) {
        getPrefs(context).edit().putInt("name_nightcolor_md5", id).commit();
    }

    public static int getTestNum(Context context) {
        return getPrefs(context).getInt("getTestNum", -1);
    }

    public static void setTestNum(Context context, int value) {
        getPrefs(context).edit().putInt("getTestNum", value).commit();
    }

    public static int getUaStatus(Context context) {
        return getPrefs(context).getInt("name_ua_status_e", 1);
    }

    public static void setUaStatus(Context context, int value) {
        getPrefs(context).edit().putInt("name_ua_status_e", value).commit();
    }

    public static int getTabCount(Context context) {
        return getPrefs(context).getInt("getTabCount", 0);
    }

    public static void setTabCount(Context context, int count) {
        getPrefs(context).edit().putInt("getTabCount", count).commit();
    }

    public static void setCurrentPosition(Context context, int position) {
        getPrefs(context).edit().putInt("getCurrentPosition", position).commit();
    }

    public static int getCurrentPosition(Context context) {
        return getPrefs(context).getInt("getCurrentPosition", 0);
    }

    public static boolean canZoom(Context context) {
        return getPrefs(context).getBoolean("canzoom", false);
    }

    public static void setCanZoom(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("canzoom", value).commit();
    }

    public static String getWebUrls(Context context) {
        return getPrefs(context).getString("getWebUrls", "^file:///android_asset/home/custompage.html");
    }

    public static void setWebUrls(Context context, String urls) {
        getPrefs(context).edit().putString("getWebUrls", urls).commit();
    }

    public static String getClearCacheType(Context context) {
        return getPrefs(context).getString("name_clear_cache_type", "");
    }

    public static void setClearCacheType(Context context, String value) {
        getPrefs(context).edit().putString("name_clear_cache_type", value).commit();
    }

    public static boolean getCanRestore(Context context) {
        return getPrefs(context).getBoolean("getCanRestore", false);
    }

    public static void setCanRestore(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("getCanRestore", value).commit();
    }

    public static boolean isRestoreWebView(Context context) {
        return getPrefs(context).getBoolean("restorewebview", true);
    }

    public static void setRestoreWebView(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("restorewebview", value).commit();
    }

    public static int getTextSize(Context context) {
        return getPrefs(context).getInt("fontsize", 100);
    }

    public static void setFontSize(Context context, int fontSize) {
        getPrefs(context).edit().putInt("fontsize", fontSize).commit();
    }

    public static boolean getVersionFlag(Context context) {
        return getPrefs(context).getBoolean("name_version_e", true);
    }

    public static void setVersionFlag(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("name_version_e", value).commit();
    }


    public static String getSugMd5(Context context) {
        return getPrefs(context).getString("name_sug_md5", "");
    }

    public static void setSugMd5(Context context, String value) {
        getPrefs(context).edit().putString("name_sug_md5", value).commit();
    }

    public static boolean isNoNoticeSetting(Context context) {
        return getPrefs(context).getBoolean("name_setting_no_notice", true);
    }

    public static void setNoNoticeSetting(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("name_setting_no_notice", value).commit();
    }

    public static boolean isShowBookEnabled(Context context) {
        // This flag and the news and game flags below default to true and have no setter in this
        // class, so they change only when some other code writes under the same keys.
        return getPrefs(context).getBoolean("name_setting_show_book_bo", true);
    }

    public static boolean isNewsOpen(Context context) {

        // The stored switch is read only when AppConstants.checkLaunchFlag passes; otherwise news
        // reads as closed whatever was saved.
        if (!AppConstants.checkLaunchFlag(context)) {
            return false;
        }

        return getPrefs(context).getBoolean("news_opn_status", true);
    }

    public static void setNewsOpen(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("news_opn_status", value).commit();
    }

    public static boolean isShowNewsEnabled(Context context) {
        return getPrefs(context).getBoolean("name_setting_show_news_bo", true);
    }

    public static boolean isGameListEnabled(Context context) {
        return getPrefs(context).getBoolean("name_setting_show_game_bo", true);
    }

    public static int getVersionCode(Context context) {
        return getPrefs(context).getInt("VersionCode_app", 0);
    }

    public static void setVersionCode(Context context, int value) {
        getPrefs(context).edit().putInt("VersionCode_app", value).commit();
    }

    public static int getSysHeight(Context context) {
        return getPrefs(context).getInt("sys_height", 0);
    }

    public static void setSysHeight(Context context, int height) {
        getPrefs(context).edit().putInt("sys_height", height).commit();
    }

    public static int getSysWidth(Context context) {
        return getPrefs(context).getInt("sys_width", 0);
    }

    public static void setSysWidth(Context context, int width) {
        getPrefs(context).edit().putInt("sys_width", width).commit();
    }

    public static boolean isFeedback(Context context) {
        return getPrefs(context).getBoolean("name_feedback", false);
    }

    public static void setFeedback(Context context, boolean feedback) {
        getPrefs(context).edit().putBoolean("name_feedback", feedback).commit();
    }

    public static String getCopyContent(Context context) {
        return getPrefs(context).getString("name_copy_content", "");
    }

    public static void setCopyContent(Context context, String value) {
        getPrefs(context).edit().putString("name_copy_content", value).commit();
    }

    public static String getUserIcon(Context context) {
        // The username and icon default to null, not an empty string, when never stored.
        return getPrefs(context).getString("name_usericon_sp", null);
    }

    public static void setUserIcon(Context context, String value) {
        getPrefs(context).edit().putString("name_usericon_sp", value).commit();
    }

    public static String getUsername(Context context) {
        return getPrefs(context).getString("name_username_sp", null);
    }

    public static void setUsername(Context context, String value) {
        getPrefs(context).edit().putString("name_username_sp", value).commit();
    }

    public static boolean isUserPosted(Context context) {
        return getPrefs(context).getBoolean("name_userispost_sp", false);
    }

    public static void setUserPosted(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("name_userispost_sp", value).commit();
    }

    //sp封装获取string，没有数据会返回""
    public static String getStringOrEmpty(Context context, String key) {
        return getString(context, key, "");
    }


    /**
     * Looks up one domain in the decoded map and returns null when that domain has no entry or
     * nothing is stored at all.
     */
    public static Map<String, String> getDomainLoginInfo(Context context, String domain) {
        Map<String, Map<String, String>> alldomain = getAllDomainLoginInfo(context);
        return alldomain.get(domain);
    }

    public static Map<String, Map<String, String>> getAllDomainLoginInfo(Context context) {
        Gson gson = new Gson();
        Map<String, Map<String, String>> domainInfo = new HashMap<>();
        // The whole map lives under one key as JSON. An empty string, which is both the default
        // and what clearDomainLoginInfo writes, gives a new empty HashMap; anything else is
        // decoded by Gson.
        String str = PreferenceStore.getPrefs(context).getString("domain_logininfo", "");
        if (!str.equals("")) {
            domainInfo = gson.fromJson(str, domainInfo.getClass());
        }
        return domainInfo;
    }

    public static void saveDomainLoginInfo(Context context, String domain, Map<String, String> loginData) {
        // Read-modify-write: loads every domain, replaces or adds this one, and writes the whole
        // map back as JSON, so other domains are kept. For example, with entries for a and b
        // stored, saving a replaces a's map and leaves b as it was.
        Map<String, Map<String, String>> info = getAllDomainLoginInfo(context);
        info.put(domain, loginData);
        Gson gson = new Gson();
        String infostr = gson.toJson(info);
        PreferenceStore.getPrefs(context).edit().putString("domain_logininfo", infostr).apply();
    }

    public static void clearDomainLoginInfo(Context context) {
        // Writes an empty string instead of removing the key; getAllDomainLoginInfo treats that as
        // no data.
        PreferenceStore.getPrefs(context).edit().putString("domain_logininfo", "").apply();
    }

    public static String getCurrentChoiceCity(Context context) {
        return getPrefs(context).getString("name_current_choice_city", "");
    }

    public static void setCurrentChoiceCity(Context context, String value) {
        getPrefs(context).edit().putString("name_current_choice_city", value).commit();
    }

    public static long getPauseTime(Context context) {
        return getPrefs(context).getLong("name_pausetime", 0);
    }

    public static void setPauseTime(Context context) {
        // Stores the current wall-clock time in milliseconds. clearPauseTime writes 0, the same
        // value getPauseTime returns when nothing was stored.
        getPrefs(context).edit().putLong("name_pausetime", System.currentTimeMillis()).apply();
    }

    public static long getWeatherTime(Context context) {
        return getPrefs(context).getLong("weather_time", 0);
    }

    public static void setWeatherTime(Context context, long value) {
        getPrefs(context).edit().putLong("weather_time", value).commit();
    }

    /**
     * 清除保存的pause时间
     */
    public static void clearPauseTime(Context context) {
        PreferenceStore.getPrefs(context).edit().putLong("name_pausetime", 0).apply();
    }

    /**
     * 获取本地是否为审核模式
     */
    public static String isReviewed(Context context, String version) {
        //如果当前 version 为空，拿本地的
        if ("".equals(version)) {
            // If the package lookup throws NameNotFoundException, version stays empty and the
            // lookup key is the bare prefix ReviewState.
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The key joins the prefix and the version name, so version v uses ReviewState followed by
        // v. Any version without a stored flag reads "0".
        return getPrefs(context).getString("ReviewState" + version, "0");
    }

    public static void setReviewed(Context context, String version) {
        // Marks only the given version as reviewed; a flag saved for one version name doesn't
        // apply to another.
        getPrefs(context).edit().putString("ReviewState" + version, "1").commit();
    }

    public static void setNewUser(Context context, boolean newUser) {
        getPrefs(context).edit().putBoolean("ISNEWUSER", newUser).apply();
    }
}
