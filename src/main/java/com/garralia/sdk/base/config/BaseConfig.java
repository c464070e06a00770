/*
 * Collects named values into a single JSON object that reports and responses carry. Every append
 * overload funnels into one private put, and the read and remove methods lock the same object.
 * Each append returns this, so calls chain. A value stored under an existing key replaces the
 * earlier one.
 */
package com.garralia.sdk.base.config;

import com.garralia.sdk.recycle.AbstractRecyclable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A recyclable holder of named values (kept as one JSON object) that reports and responses carry.
 */
public class BaseConfig extends AbstractRecyclable implements ParamAppender {
    private final JSONObject values = new JSONObject();

    @Override
    public ParamAppender append(String key, int value) {
        put(key, value);
        return this;
    }

    @Override
    public ParamAppender append(String key, long value) {
        put(key, value);
        return this;
    }

    @Override
    public ParamAppender append(String key, String value) {
        put(key, value);
        return this;
    }

    /**
     * Copies every value of the given object; null adds nothing.
     */
    @Override
    public ParamAppender append(JSONObject more) {
        if (more != null) {
            Iterator<String> keys = more.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, more.opt(key));
            }
        }
        return this;
    }

    private void put(String key, Object value) {
        // Every write and read here locks the JSON object itself, but getJSONAppender hands it out
        // without the lock, so code reading it while others append should synchronize on it too.
        synchronized (values) {
            try {
                // org.json removes the key when the value is null, so appending a null string
                // deletes an earlier value. A null key or a NaN or infinite number throws; that is
                // logged, nothing is stored, and the append still returns normally.
                values.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The values appended so far.
     */
    public final JSONObject getJSONAppender() {
        return values;
    }

    public final boolean has(String key) {
        synchronized (values) {
            return values.has(key);
        }
    }

    public final String getString(String key, String defaultValue) {
        synchronized (values) {
            // A present value that is not a string comes back as its text, so an int 5 appended as
            // a number reads as "5".
            return values.has(key) ? values.optString(key, defaultValue) : defaultValue;
        }
    }

    public final int getInt(String key, int defaultValue) {
        synchronized (values) {
            // optInt also converts a numeric string, so "12" reads as 12; a missing key or
            // non-numeric text gives the default.
            return values.optInt(key, defaultValue);
        }
    }

    public final void remove(String key) {
        synchronized (values) {
            values.remove(key);
        }
    }
}
