/*
 * Reads and writes app settings in one private SharedPreferences file named "config", and each
 * getter supplies its own default when a key is absent. Some setters save with apply, which writes
 * to disk in the background; others use commit, which writes synchronously before returning.
 * Several setters skip empty values so an earlier stored value survives, while the
 * record-user-action and Gxb-version setters remove the key instead. Ad-order lists are stored as
 * comma-separated strings and split into arrays on read, with fallbacks when nothing is stored.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Desc: 配置保存和获取
 */
public class ConfigPrefs {
    /**
     * Fetches the file by name on each call. Every accessor below goes through it, so all keys
     * share one file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    public static void setImageShowType(Context context, String imageShowType) {
        getPrefs(context).edit().putString("IMAGESHOWTYPE", imageShowType).apply();
    }
    public static boolean isRecordUserActionOn(Context context) {
        // Only the exact string "1" turns recording on. An absent, empty or other value means off.
        return "1".equals(getRecordUserAction(context));
    }
    static String getRecordUserAction(Context context) {
        return getPrefs(context).getString("theRecordUserAction", "");
    }
    public static void setRecordUserAction(Context context,String value){
        // An empty value deletes the key, and only if something is stored. Reading afterwards
        // gives the empty default.
        if(TextUtils.isEmpty(value)){
            if(!TextUtils.isEmpty(getRecordUserAction(context))){
                getPrefs(context).edit().remove("theRecordUserAction").apply();
            }
        }else{
            getPrefs(context).edit().putString("theRecordUserAction", value).apply();
        }
    }
    public static long getAppRunNumber(Context context){
        return getPrefs(context).getLong("app_run_number_key", 0);
    }
    /** Counts one more run of the app; the launch screen calls it once a start. */
    public static void addAppRunNumber(Context context){
        // The count starts from 0 when absent, so the first call stores 1.
        getPrefs(context).edit().putLong("app_run_number_key", getAppRunNumber(context) + 1).apply();
    }
    public static float getVideoBrightness(Context context){
        // The getter and setter share this key spelling, and 0.0 is returned until a brightness is
        // saved.
        return getPrefs(context).getFloat("VIDEO_BRIGHTRESS",0.0F);
    }
    public static void setVideoBrightness(Context context,float brightness){
         getPrefs(context).edit().putFloat("VIDEO_BRIGHTRESS",brightness).apply();
    }
    public static boolean isVideoShowGuide(Context context){
        return getPrefs(context).getBoolean("VIDEO_SHOWGUIDE",false);
    }
    public static void setVideoShowGuide(Context context,boolean isShowGuide){
        getPrefs(context).edit().putBoolean("VIDEO_SHOWGUIDE",isShowGuide).apply();
    }
    public static String getImageShowType(Context context) {
        // The "-1" default falls into the always-load branch of AppUtils.shouldBlockImages.
        return getPrefs(context).getString("IMAGESHOWTYPE", "-1");
    }
    public static void  setMiniProgramConfig(Context context,String ids){
        // Empty or null ids are ignored, so any stored config is kept.
        if (!TextUtils.isEmpty(ids)){
            getPrefs(context).edit().putString("theMiniProgramConfig", ids).apply();
        }
    }
    public static void setFeedbackUrl(Context context,String url){
        if(!TextUtils.isEmpty(url)){
            getPrefs(context).edit().putString("theFeedbackUrl", url).apply();
        }
    }
    public static String getFeedbackUrl(Context context) {
        return getPrefs(context).getString("theFeedbackUrl", "https://static.vendor.example/feedback/feedback.html");
    }
    public static String getValidDomain(Context context) {
        return getPrefs(context).getString("validdomain", "https://api.vendor.example");
    }

    public static void setRewardAdConfig(Context context,String config){
        if(!TextUtils.isEmpty(config)){
            getPrefs(context).edit().putString("theRewardAdConfig", config).apply();
        }
    }
    public static String getRewardAdConfig(Context context) {
        // The default "2" applies until a non-empty config is saved.
        return getPrefs(context).getString("theRewardAdConfig", "2");
    }
    public static void setGxbVersion(Context context,String version){
        // Works like setRecordUserAction: an empty version clears the key, otherwise the stored
        // value is overwritten.
        if(TextUtils.isEmpty(version)){
            if(!TextUtils.isEmpty(getGxbVersion(context))){
                getPrefs(context).edit().remove("theGxbVersion").apply();
            }
        }else {
            getPrefs(context).edit().putString("theGxbVersion", version).apply();
        }
    }
    public static String getGxbVersion(Context context) {
        return getPrefs(context).getString("theGxbVersion", "");
    }

    public static String getHwCommentRule(Context context){
        return getPrefs(context).getString("theHwCommentRule", "");
    }
    public static void setHwCommentRule(Context context,String val){
        if (!TextUtils.isEmpty(val)){
            getPrefs(context).edit().putString("theHwCommentRule", val).apply();
        }
    }

    public static void setSplash2Interval(Context context,int timeInterval){
        // commit writes synchronously, so the interval is on disk before this returns. When it is
        // absent, the getter returns 5.
        getPrefs(context).edit().putInt("splash2Interval", timeInterval).commit();
    }
    public static int getSplash2Interval(Context context) {
        return getPrefs(context).getInt("splash2Interval", 5);
    }
    public static void setSplashAdConfig(Context context,String config){
        getPrefs(context).edit().putString("theSplashAdConfig", config).commit();
    }
    public static String[] getSplashAdConfig(Context context) {
        // Always applies the new-user filter, unlike the numbered variants.
        return getSplashAdConfigFiltered(context, true);
    }
    public static void setSplashAdConfig2(Context context,String config){
        getPrefs(context).edit().putString("theSplashAdConfig2", config).commit();
    }
    public static String[] getSplashAdConfig2(Context context) {
        // An empty or missing value falls back to the base splash config without the new-user
        // filter. Otherwise "1,0" becomes {"1","0"}, and String.split drops trailing empty
        // entries.
        String tempstr = getPrefs(context).getString("theSplashAdConfig2", "");
        if (tempstr.equals("")) {
            return getSplashAdConfigFiltered(context, false);
        }
        return tempstr.split(",");
    }

    public static void setSplashAdConfig3(Context context,String config){
        getPrefs(context).edit().putString("theSplashAdConfig3", config).commit();
    }
    public static String[] getSplashAdConfig3(Context context) {
        String tempstr = getPrefs(context).getString("theSplashAdConfig3", "");
        if (tempstr.equals("")) {
            return getSplashAdConfigFiltered(context, false);
        }
        return tempstr.split(",");
    }

    public static void setSplashAdConfig4(Context context,String config){
        getPrefs(context).edit().putString("theSplashAdConfig4", config).commit();
    }

    public static String[] getSplashAdConfig4(Context context) {
        String tempstr = getPrefs(context).getString("theSplashAdConfig4", "");
        if (tempstr.equals("")) {
            return getSplashAdConfigFiltered(context, false);
        }
        return tempstr.split(",");
    }
    public static String[] getSplashAdConfigFiltered(Context context,boolean filterNewUserMode) {
        String tempstr = getPrefs(context).getString("theSplashAdConfig", "");
        // When filtering, a user DeviceUtils.isNewUser reports as new gets {"-1"}, unless the
        // stored value is exactly "-1". An empty stored value counts as not "-1" here.
        if (!tempstr.equals("-1") && filterNewUserMode && DeviceUtils.isNewUser(context)) {//新用户时直接返回-1
            return new String[]{"-1"};
        }
        // With nothing stored, the default order is {"2", "1", "0"}.
        if (tempstr.equals("")) {
            return new String[]{
                    "2", "1", "0"};
        }
        return tempstr.split(",");
    }

    public static void setMessageAdConfig(Context context,String config){
        getPrefs(context).edit().putString("theMessageAdConfig", config).commit();
    }
    public static void setNewsIsShowConfig(Context context,String config){
        getPrefs(context).edit().putString("theNewsIsShowConfig", config).commit();
    }
    public static String getNewsIsShowConfig(Context context) {
        return getPrefs(context).getString("theNewsIsShowConfig", "0");
    }
    public static void setNewsMessageAdConfig(Context context,String config){
        getPrefs(context).edit().putString("theNewsMessageAdConfig", config).commit();
    }
    public static String[] getNewsMessageAdConfig(Context context) {
        String tempstr = getPrefs(context).getString("theNewsMessageAdConfig", "");
        // With nothing stored, the list is {"2"}, which AdConfig.loadAdTypes turns into only type
        // two enabled, at position 1.
        if (tempstr.equals("")) {
            return new String[]{"2"};
        }
        return tempstr.split(",");
    }

    public static void setShareAppTextConfig(Context context,String config){
        getPrefs(context).edit().putString("theShareAppTextConfig", config).commit();
    }
    public static boolean isSttsdkInited(Context context){
        return getPrefs(context).getBoolean("initsttsdk",false);
    }
    public static void markSttsdkInited(Context context){
        getPrefs(context).edit().putBoolean("initsttsdk",true).commit();
    }
    public static boolean isInjectYlJs(Context context){
        // Stays true until setInjectYlJs stores otherwise.
        return getPrefs(context).getBoolean("injectyljs",true);
    }
    public static void setInjectYlJs(Context context,String val){
        if (!TextUtils.isEmpty(val)){
            // Only the string "0" stores false. Any other non-empty value stores true, and an
            // empty value leaves the flag as it was.
            getPrefs(context).edit().putBoolean("injectyljs",(!val.equals("0"))).commit();
        }
    }

    public static void setNovelTranscodeAdConfig(Context context,String config){
        getPrefs(context).edit().putString("spNovelTranscodeAdConfig", config).commit();
    }
    public static void setNovelTranscodeRegexExt(Context context,String config){
        // The cache is updated before the write, so the getter returns the new value without
        // reading the file again.
        regexExtCache = config;
        getPrefs(context).edit().putString("spNovelTranscodeRegexExt", config).commit();
    }
    /**
     * In-memory copy of the regex setting, where null means not loaded yet. Only this class's
     * setter and getter change it.
     */
    private static String regexExtCache = null;
    public static String getNovelTranscodeRegexExt(Context context) {
        // Loads only once. Writes to the same key made another way, such as through
        // putConfigString, are not seen while the cache is set.
        if(regexExtCache == null){
            regexExtCache = getPrefs(context).getString("spNovelTranscodeRegexExt", "");
        }
        return regexExtCache;
    }

    public static void setPhonePermissionState(Context context,int allowPermission){
        getPrefs(context).edit().putInt("phone_permission",allowPermission).commit();
    }
    public static int getPhonePermissionState(Context context) {
        return getPrefs(context).getInt("phone_permission", 0);
    }
    public static void setStoragePermission(Context context,int allowPermission){
        getPrefs(context).edit().putInt("storage_permission",allowPermission).commit();
    }
    public static int getStoragePermission(Context context) {
        return getPrefs(context).getInt("storage_permission", 0);
    }

    public static void setDeviceUuid(Context context,String uuid){
        getPrefs(context).edit().putString("UUID_DEVICE_ID",uuid).commit();
    }
    public static String getDeviceUuid(Context context) {
        return getPrefs(context).getString("UUID_DEVICE_ID", "");
    }
    public static void setNameUserId(Context context,String uuid){
        getPrefs(context).edit().putString("name_userid_sp",uuid).commit();
    }
    public static String getUserId(Context context){
        // setNameUserId writes this same key. "0" is returned when none is stored.
        return getPrefs(context).getString("name_userid_sp","0");
    }
    /**
     * 获取ReviewState值，版本号为空时取当前应用版本
     */
    public static String getReviewState(Context context, String packageVersion) {
        String result = "0";
        // An empty version means the running app's versionName. If the lookup fails, the key is
        // just "ReviewState" with no suffix.
        if ("".equals(packageVersion)) {
            try {
                packageVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Each app version has its own key, so a stored state doesn't carry over to another
        // version. An absent key means "0".
        result = getPrefs(context).getString("ReviewState"+packageVersion, "0");
        return result;
    }

    public static boolean isReviewStateOn(Context context) {
        // Only "1" stored for the current version counts as on.
        return "1".equals(getReviewState(context,""));
    }

    public static String getCurrentCity(Context context){
        return getPrefs(context).getString("sp_currentcity","");
    }

    //////配置相关
    public static void putConfigString(Context context,String key,String val){
        // Generic access by raw key into the same file, so a key used here can overlap a named
        // setting above.
        getPrefs(context).edit().putString(key, val).commit();
    }
    public static String getConfigValue(Context context,String key,String defaulVal){
        return getPrefs(context).getString(key, defaulVal);
    }

    public static boolean isFlagEnabled(Context context,String flag) {
        // Flags are stored under "d" plus the flag name and default to 1. A flag is therefore on
        // until setFlagValue stores any value other than 1.
        int flagVal = getPrefs(context).getInt("d"+flag, 1);
        return flagVal == 1;
    }

    public static void setFlagValue(Context context,String flag,int value){
        getPrefs(context).edit().putInt("d"+flag,value).commit();
    }

    public static void setWyBlack(Context context,boolean value){
        getPrefs(context).edit().putBoolean("wy_is_black",value).apply();
    }
    public static boolean isWyBlack(Context context){
        return getPrefs(context).getBoolean("wy_is_black",false);
    }
    public static void setWyConfigJson(Context context,String json){
        getPrefs(context).edit().putString("wy_config_json",json).apply();
    }
    public static String getWyConfigJson(Context context){
        return getPrefs(context).getString("wy_config_json","");
    }
    public static void setPrivateStartCounts(Context context,boolean value){
        // Saved with apply, so the disk write finishes in the background after return.
        getPrefs(context).edit().putBoolean("PRIVATE_STARTCOUNTS",value).apply();
    }
    public static boolean isPrivateStartCounts(Context context){
        return getPrefs(context).getBoolean("PRIVATE_STARTCOUNTS",false);
    }
}
