/*
 * Fetches a remote settings document for the app and applies it to preferences, the database and
 * in-memory lists. fetchRemoteConfig builds a query path from the package, version, channel,
 * stored timestamp, review state, device id and tile versions. It sends that path through
 * DomainFallbackClient, whose callback hands the response text to applyConfig. applyConfig stores
 * search URLs, link strings and tile data, then downloads and unpacks a zip unless the timestamp
 * is "0". Values written here are sent back on the next fetch: the "updatetime" long and the
 * "position1version"/"position2version" strings.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.settings.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigUtils {
    /**
     * Empty until fetchRemoteConfig reads the package version name; applyConfig passes it to
     * setReviewed when the response has "restate".
     */
    private static String appVersion = "";

    /**
     * 应用服务器返回的配置,timestamp 不为 0 时下载并解压 hwz.zip
     */
    private static void applyConfig(final Context context, String json) {
        // These three are declared outside the first try because the download block after it still
        // needs the parsed object and the target file.
        JSONObject jsonObject;
        String target;
        File f;
        try {
            jsonObject = new JSONObject(json);
            // optString yields an empty string for a missing key, so an absent key still
            // overwrites the stored URL with "".
            String newbaiduurl = jsonObject.optString("baidusearchurl");
            ServerConfig.getInstance().setBaiduSearchUrl(context, newbaiduurl);
            String newsogouurl = jsonObject.optString("sogousearchurl");
            ServerConfig.getInstance().setSogouSearchUrl(context, newsogouurl);
            // With no default chosen yet, the server's default is taken. Otherwise a current
            // search URL containing one of the two checked host names is replaced by that engine's
            // fresh URL, keeping the same engine but updating its address.
            if (!ServerConfig.getInstance().isDefaultSearchSet(context)) {
                String defaultsearchurl = jsonObject.optString("defaultsearchurl");
                ServerConfig.getInstance().setDefaultSearchUrl(context, defaultsearchurl);
            } else {
                if (ServerConfig.getInstance().getSearchUrl(context).contains("baidu.com")) {
                    ServerConfig.getInstance().setDefaultSearchUrl(context, newbaiduurl);
                } else if (ServerConfig.getInstance().getSearchUrl(context).contains("sogou.com")) {
                    ServerConfig.getInstance().setDefaultSearchUrl(context, newsogouurl);
                }
            }
            if (jsonObject.has("smsearchurl")) {
                String smsearchurl = jsonObject.getString("smsearchurl");
                ServerConfig.getInstance().setSmSearchUrl(context, smsearchurl);
            }
            if (jsonObject.has("sosearchurl")) {
                String sosearchurl = jsonObject.getString("sosearchurl");
                ServerConfig.getInstance().setSoSearchUrl(context, sosearchurl);
            }
            if (jsonObject.has("gamedomain")) {
                String gamedmn = jsonObject.getString("gamedomain");
                ServerConfig.getInstance().setConfigValue("gamedomain", gamedmn);
            }
            if (jsonObject.has("itaobaourl")) {
                String itaobaourl = jsonObject.optString("itaobaourl");
                PreferenceStore.putString2(context, "spitaobaourl", itaobaourl);
            }
            // applyPositionData checks for its key itself, while position 2 is checked here before
            // the call.
            applyPositionData(jsonObject, "position1data", 1);
            if (jsonObject.has("position2data")) {
                applyPosition2Data(jsonObject.optJSONObject("position2data"));
            }
            if (jsonObject.has("opgirlotherurl")) {
                String opgirlotherurl = jsonObject.getString("opgirlotherurl");
                ServerConfig.getInstance().setConfigValue("opgirlotherurl", opgirlotherurl);
            }
            if (jsonObject.has("bdfilmurl")) {
                String bdfilmurl = jsonObject.getString("bdfilmurl");
                ServerConfig.getInstance().setConfigValue("bdfilmurl", bdfilmurl);
            }
            // Only the presence of the key matters; its value is never read.
            if (jsonObject.has("restate")) {
                PreferenceStore.setReviewed(context, appVersion);
            }

            // 以 ^ 分隔的推广链接
            String bigimgsp = jsonObject.optString("bigimgsp", "https://ai.m.taobao.com/index.html?pid=YOUR_TAOBAO_PID^http://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=YOUR_AID&euid=&t=http%3A%2F%2Fm.jd.com%2F" +
                    "^http://h5.duantian.cn/?spid=YOUR_SPID");
            // The caret is escaped because a bare ^ is a regex anchor for split. For "a^b^c" the
            // parts are a, b and c: a goes to spitaobaourl only if itaobaourl was absent, b to
            // spjingdongurl, c to spgameurl, and spnewsurl and spbookurl are left unchanged.
            String[] sps = bigimgsp.split("\\^");
            if (!jsonObject.has("itaobaourl")) {
                PreferenceStore.putString2(context, "spitaobaourl", sps[0]);
            }
            PreferenceStore.putString2(context, "spjingdongurl", sps[1]);
            PreferenceStore.putString2(context, "spgameurl", sps[2]);
            if (sps.length > 3) {
                PreferenceStore.putString2(context, "spnewsurl", sps[3]);
            }
            if (sps.length > 4) {
                PreferenceStore.putString2(context, "spbookurl", sps[4]);
            }
            String readnovelpopup = jsonObject.optString("readnovelpopup");
            PreferenceStore.putString2(context, "spReadNovelPopup", readnovelpopup);

            String nolocation = jsonObject.optString("spnolocation");
            // The raw value is passed through BrowserUtils.decodeText before it is stored.
            nolocation = BrowserUtils.decodeText(nolocation);
            PreferenceStore.setNoLocation(context, nolocation);

            DeviceUtils.applyServerConfig(context, jsonObject);

            // This runs after the "restate" handling above.
            if (!PreferenceStore.isReviewed(context)) {
                DomainFallbackClient.reportUserAgent(context);
            }

            // getString throws when "timestamp" is missing, and the catch returns, so nothing is
            // downloaded. Every setting above has already been saved by then.
            String timestamp = jsonObject.getString("timestamp");
            if ("0".equals(timestamp)) {
                return;
            }
            // Any earlier zip is deleted first so the file holds only the bytes of this download.
            target = context.getFilesDir() + "/hwz.zip";
            f = new File(target);
            if (f.exists()) {
                f.delete();
            }
        } catch (JSONException e) {
            LogUtil.logInfo("WebViewUtil", e.toString());
            return;
        }
        try {
            // A missing "url" key or a network error lands in the generic catch below and is only
            // printed.
            URL get = new URL(jsonObject.getString("url"));
            URLConnection tc = get.openConnection();
            InputStream in = tc.getInputStream();
            OutputStream out = null;
            int size;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] b = new byte[1024];
            try {
                out = new FileOutputStream(target);
                while ((size = in.read(b)) != -1) {
                    out.write(b, 0, size);
                }
            } finally {
                // The nested finally closes the input stream even when closing the output stream
                // throws.
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            // An empty file is neither unpacked nor recorded, so the old timestamp is sent on the
            // next fetch.
            if (f.length() > 0) {
                FileUtils.unzipFile(f, context.getFilesDir() + "/", new ResultCallback() {
                    @Override
                    public void onResult(Object obj) {
                        // Runs when unzipFile reports a result, and triggers CleanupUtils with the
                        // flag set to true.
                        CleanupUtils.getInstance(context, true);
                    }
                });
                SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                // Stored as a long and sent back as "&timestamp=" by fetchRemoteConfig.
                sp.edit().putLong("updatetime", jsonObject.getLong("timestamp")).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request and hands the reply to applyConfig. appVersion is set here, before the
     * callback can run.
     */
    public static void fetchRemoteConfig(final Context context) {
        ServerConfig.getInstance().init(context);
        String packageName = context.getPackageName();
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            // With no "UMENG_CHANNEL" meta-data string, the channel falls back to "360".
            String channel = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
            if (channel == null) {
                channel = "360";
            }
            // Only a path and query are built here, with no scheme or host.
            String url = "/websites/AppSettings.ashx?type=2&PackageName=" + packageName + "&Version="
                    + appVersion + "&Channel=" + channel;
            SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            long lastupdate = sp.getLong("updatetime", 0);
            url = url + "&timestamp=" + lastupdate;
            // The flags are appended in a fixed order, for example
            // "&timestamp=0&restate=false&device=..." on a first run.
            url = url + "&restate=" + PreferenceStore.isReviewed(context, appVersion);
            url = url + "&device=" + DeviceUtils.getDeviceId2(context);
            RecordDbHelper dbHelper = new RecordDbHelper(context);
            // If the database file exists, the stored versions are sent, such as "1|v3,2|v7".
            // Otherwise both versions go empty and the stored sug md5 is reset to "".
            if (dbHelper.dbFileExists()) {
                String position1version = PreferenceStore.getStringOrEmpty(context, "position1version");
                String position2version = PreferenceStore.getStringOrEmpty(context, "position2version");
                url = url + "&positioninfo=1|" + position1version + ",2|" + position2version;
            } else {
                url = url + "&positioninfo=1|,2|";
                PreferenceStore.setSugMd5(context, "");
            }
            // "|" is not allowed in a URL and HttpURLConnection sends it as is: encode it
            DomainFallbackClient.requestWithFallback(url.replace("|", "%7C"), new ResultCallback() {
                @Override
                public void onResult(Object obj) {
                    try {
                        // The response object's text is parsed here, and any exception from
                        // applyConfig is printed and swallowed.
                        applyConfig(context, obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用方块配置
     */
    private static void applyPositionData(JSONObject jsonObject, String jsonName, int position) {
        // Returns with no change when the key is absent or no database is open. The position's
        // rows are cleared before saving, so new lists replace old ones.
        if (jsonObject.has(jsonName)) {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            if (db == null) {
                return;
            }
            HistoryDao dao = new HistoryDao(db, BrowserApplication.appContext);
            JSONObject positionJsonObj = jsonObject.optJSONObject(jsonName);
            if (positionJsonObj.has("title")) {
                dao.clearPosition(position);
                dao.saveSites(
                        positionJsonObj.optJSONArray("title"), positionJsonObj.optJSONArray("url"),
                        positionJsonObj.has("img") ? positionJsonObj.optJSONArray("img") : null, position, positionJsonObj.optJSONArray("siteid"));
                // Only the first element of "version" is kept, saved as "position1version" for
                // position 1 and read back by fetchRemoteConfig.
                String version = positionJsonObj.optJSONArray("version").optString(0);
                PreferenceStore.putString2(BrowserApplication.appContext, "position" + position + "version", version);
            }
        }
    }

    /**
     * 应用配置数据
     */
    private static void applyPosition2Data(JSONObject positionData) {
        try {
            // Cleared before the "title" check, so a block without titles leaves the list empty.
            BrowserApplication.labelItems.clear();
            if (positionData.has("title")) {
                JSONArray titleArray = positionData.optJSONArray("title");
                JSONArray urlArray = positionData.optJSONArray("url");
                JSONArray imgArray = positionData.optJSONArray("img");
                JSONArray keyArray = positionData.optJSONArray("key");
                JSONArray siteididArray = positionData.optJSONArray("siteid");

                // Entries are built by index across the parallel arrays, with titleArray deciding
                // the count.
                for (int i = 0; i < titleArray.length(); i++) {
                    SiteEntry siteEntry = new SiteEntry();
                    siteEntry.setTitle(titleArray.optString(i));
                    siteEntry.setUrl(urlArray.optString(i));
                    // "img" is optional, and its absence gives each entry an empty image string.
                    siteEntry.setImage(imgArray != null ? imgArray.optString(i) : "");
                    siteEntry.setKey(keyArray.optString(i));
                    // Colours cycle through six palette slots, so index 7 gets colorPalette[1].
                    siteEntry.setColor(BrowserApplication.colorPalette[i % 6]);
                    siteEntry.setSiteId(siteididArray.optString(i));
                    BrowserApplication.labelItems.add(siteEntry);
                }
                String version = positionData.optJSONArray("version").optString(0);
                PreferenceStore.putString2(BrowserApplication.appContext, "position2version", version);
                // Message 100 is sent only after the list is rebuilt and the version saved.
                BrowserApplication.labelRefreshHandler.sendEmptyMessage(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
