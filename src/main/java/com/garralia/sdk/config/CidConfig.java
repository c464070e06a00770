package com.garralia.sdk.config;

import org.json.JSONObject;

/**
 * The settings the mediation server gives one code id: how long its answer may be cached
 * ({@link #timeTag}, seconds), the backup count that starts a keyword refresh, a remark and
 * free-form values.
 */
public final class CidConfig {
    public static final CidConfig EMPTY = new CidConfig(new JSONObject());

    public int timeTag;
    public int backupCount;
    public String remark = "";
    private final JSONObject values;

    private CidConfig(JSONObject values) {
        this.values = values;
    }

    public static CidConfig parse(JSONObject json) {
        if (json == null || json.length() == 0) {
            return EMPTY;
        }
        CidConfig config = new CidConfig(json);
        config.timeTag = json.optInt("cachetime");
        config.backupCount = json.optInt("backup");
        config.remark = json.optString("remark");
        return config;
    }

    public boolean isEmptyConfig() {
        return values.length() == 0;
    }

    public String getString(String key, String defaultValue) {
        return values.optString(key, defaultValue);
    }
}
