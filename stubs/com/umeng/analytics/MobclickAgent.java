package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which can't be had here: it writes each event it is given
 * to the log and sends nothing.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void reportError(Context context, Throwable error) {
        Log.w(TAG, "error", error);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error: " + error);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end: " + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause: " + context.getClass().getSimpleName());
    }
}
