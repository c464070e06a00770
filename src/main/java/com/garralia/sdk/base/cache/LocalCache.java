package com.garralia.sdk.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.garralia.sdk.core.SdkManager;

/**
 * The SDK's persistent string store. An entry may carry a lifetime; once it is over, or once the
 * entry is stamped with {@link #stampNow}, the entry reads as absent.
 */
public final class LocalCache {
    private static volatile LocalCache instance;
    private static final String EXPIRY = "\u0000expires";

    private final SharedPreferences prefs;

    private LocalCache(Context context) {
        prefs = context.getSharedPreferences("stt_local_cache", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LocalCache(context.getApplicationContext());
        }
    }

    public static LocalCache getInstance() {
        if (instance == null) {
            init(SdkManager.getAppContext());
        }
        return instance;
    }

    /**
     * The live value under the key, or null.
     */
    public String get(String key) {
        long expires = prefs.getLong(key + EXPIRY, 0);
        if (expires != 0 && expires <= System.currentTimeMillis()) {
            return null;
        }
        return prefs.getString(key, null);
    }

    public String getString(String key) {
        return get(key);
    }

    public String getLong2(String key) {
        return get(key);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).remove(key + EXPIRY).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Keeps the value for the given number of seconds.
     */
    public void putStringWithTtl(String key, String value, int seconds) {
        prefs.edit().putString(key, value)
                .putLong(key + EXPIRY, System.currentTimeMillis() + seconds * 1000L).apply();
    }

    /**
     * Ends the entry's life now: it reads as absent until it is written again.
     */
    public void stampNow(String key) {
        prefs.edit().putLong(key + EXPIRY, System.currentTimeMillis()).apply();
    }
}
