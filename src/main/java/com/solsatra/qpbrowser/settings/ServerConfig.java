package com.solsatra.qpbrowser.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormetra.publiccode.util.ConfigPrefs;
import com.solsatra.qpbrowser.BrowserApplication;

/**
 * The server, search and rating settings, kept in the "config" preferences file with the rest of
 * the app's settings. Values the server or the game SDK hand in are stored under their own keys.
 */
public class ServerConfig {
    private static final String BAIDU_SEARCH_URL = "https://m.baidu.com/s?word=";
    private static ServerConfig instance;
    private Context context;

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return prefs(context != null ? context : BrowserApplication.appContext);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * The app's base URL when one is set (ConfigPrefs "serverbaseurl"), otherwise the domain that
     * last answered (ConfigPrefs.getValidDomain).
     */
    public String getServerUrl() {
        Context c = context != null ? context : BrowserApplication.appContext;
        String base = ConfigPrefs.getConfigValue(c, "serverbaseurl", "");
        return TextUtils.isEmpty(base) ? ConfigPrefs.getValidDomain(c) : base;
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setConfigValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The game portal's host, "gamedomain" from the server. */
    public String getSdkDomain() {
        return getString("gamedomain", "game.gamehost.example");
    }

    public String getOpgirlUrl() {
        return getString("opgirlotherurl", "");
    }

    public String getFilmUrl(Context context) {
        return prefs(context).getString("bdfilmurl", "");
    }

    // ---- search engines; empty values from the server are ignored ----

    /** The search URL a query is appended to. */
    public String getSearchUrl(Context context) {
        return prefs(context).getString("defaultsearchurl", BAIDU_SEARCH_URL);
    }

    public boolean isDefaultSearchSet(Context context) {
        return prefs(context).contains("defaultsearchurl");
    }

    public void setDefaultSearchUrl(Context context, String url) {
        putSearchUrl(context, "defaultsearchurl", url);
    }

    public void setBaiduSearchUrl(Context context, String url) {
        putSearchUrl(context, "baidusearchurl", url);
    }

    public void setSogouSearchUrl(Context context, String url) {
        putSearchUrl(context, "sogousearchurl", url);
    }

    public void setSmSearchUrl(Context context, String url) {
        putSearchUrl(context, "smsearchurl", url);
    }

    public void setSoSearchUrl(Context context, String url) {
        putSearchUrl(context, "sosearchurl", url);
    }

    private static void putSearchUrl(Context context, String key, String url) {
        if (!TextUtils.isEmpty(url)) {
            prefs(context).edit().putString(key, url).apply();
        }
    }

    public String getBaiduHomeUrl(Context context) {
        return "https://m.baidu.com/";
    }

    public String getSogouHomeUrl(Context context) {
        return "https://wap.sogou.com/";
    }

    // ---- starts and the rating prompt ----

    /** Starts counted so far; 0 until the first start's refresh. */
    public int getStartCount() {
        return prefs().getInt("startcount", 0);
    }

    /** Starts since the last resetUseCount. */
    public int getUseCount() {
        return prefs().getInt("usecount", 0);
    }

    public void resetUseCount() {
        prefs().edit().putInt("usecount", 0).apply();
    }

    /** 0 never prompts, 1 may prompt, 2 waits after an upgrade, 3 answered. */
    public int getRatingState() {
        return prefs().getInt("ratingstate", 0);
    }

    public void setRatingState(int state) {
        prefs().edit().putInt("ratingstate", state).apply();
    }

    /** Settings are read from the preferences on each call, so nothing is held to restore. */
    public void restoreSettings() {
    }

    /** The rating prompt starts enabled. */
    public void initDefaults() {
        if (!prefs().contains("ratingstate")) {
            setRatingState(1);
        }
    }

    /** Counts this start. */
    public void refresh() {
        prefs().edit().putInt("startcount", getStartCount() + 1).putInt("usecount", getUseCount() + 1).apply();
    }
}
