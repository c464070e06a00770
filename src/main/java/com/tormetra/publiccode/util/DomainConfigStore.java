/*
 * Stores per-host scheme decisions and reads a blacklist string, all in the app's private "config"
 * preferences. Each host key holds a JSON object that maps a scheme to a serialized
 * DomainDataBean. saveDomainData writes the whole map, and getDomainData rebuilds it entry by
 * entry.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormetra.publiccode.bean.DomainDataBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DomainConfigStore {

    private static DomainConfigStore instance = null;

    private android.content.SharedPreferences preferences = null;

    private DomainConfigStore(Context context) {
        // The field starts null in every new instance, so this test always passes.
        if (this.preferences == null) {
            preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }

    /**
     * Created lazily without locking; the preferences obtained from the first context are used
     * from then on.
     */
    public static DomainConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new DomainConfigStore(context);
        }

        return instance;
    }

    public void saveDomainData(String key, Map<String, DomainDataBean> map) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(map);
            editor.putString(key, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit runs after the catch, so it writes synchronously even when serialization failed,
        // in which case no change was put.
        editor.commit();
    }

    public String getBlacklist(String packageName) {
        String shortUri = "blacklist_hwz";
        // One specific package name reads its own blacklist key, and every other package reads
        // blacklist_hwz. A missing value gives "-1".
        if ("com.jx.minibrowser".equals(packageName)) {
            shortUri = "blacklist_mini";
        }
        String blacklist = preferences.getString(shortUri, "-1");
        return blacklist;
    }

    public HashMap<String, DomainDataBean> getDomainData(String key) {
        String jsonString = preferences.getString(key, "");
        HashMap<String, DomainDataBean> map = new HashMap<String, DomainDataBean>();
        Gson gson = new Gson();
        // A missing or empty value yields an empty map, which checkAndOpenUrl treats as "ask".
        // JSON that does not parse, or that is not an object, throws to the caller.
        if (!TextUtils.isEmpty(jsonString)) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(jsonString).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : set) {
                JsonElement value = entry.getValue();
                DomainDataBean domainDataBean = gson.fromJson(value, DomainDataBean.class);
                map.put(entry.getKey(), domainDataBean);
            }
            jsonObject.toString();
        }
        return map;
    }

}
