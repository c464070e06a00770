package com.garralia.sdk.view.ad2;

import android.content.Context;

import java.io.File;

/**
 * Reads the native memory-mapped key store. Without the native library only {@link #NOOP} exists,
 * which is never enabled and answers every read with its default.
 */
public class ConfigReader {
    public static final ConfigReader NOOP = new ConfigReader();

    public boolean isEnabled() {
        return false;
    }

    public void importFile(Context context, File dir, String name) {
    }

    public boolean hasKey(String name) {
        return false;
    }

    public boolean contains(String name, String key, String alias) {
        return false;
    }

    public int getInt(String name, String key, String alias, int defaultValue) {
        return defaultValue;
    }

    public String getString(String name, String key, String alias, String defaultValue) {
        return defaultValue;
    }
}
