package com.garralia.sdk.helper;

import android.util.Log;

import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdRequest;

/**
 * Tags kept on one request, in its extras: the retry marks that {@code RetryPolicyImpl} sets on a
 * cloned request, and debug traces.
 */
public final class TagStore {
    private TagStore() {
    }

    public static String buildKey(AdRequest request, String name) {
        return "stt.tag." + name;
    }

    public static String getString(AdRequest request, String name, String defaultValue) {
        return request.extras.getString(buildKey(request, name), defaultValue);
    }

    /**
     * True for a request the retry policy cloned: its config is already in its extras.
     */
    public static boolean hasPendingRequest(AdRequest request) {
        return request.extras.bundle.getBoolean("clonerquest", false);
    }

    /**
     * Keeps the caller's stack under the name while logging is on.
     */
    public static void logStackTrace(AdRequest request, String name) {
        if (SdkConfig.getInstance().logEnabled) {
            request.extras.putString(buildKey(request, name), Log.getStackTraceString(new Throwable(name)));
        }
    }

    public static void remove(AdRequest request, String name) {
        request.extras.remove(buildKey(request, name));
    }
}
