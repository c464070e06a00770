package com.solsatra.qpbrowser.webViewVideo;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.qpbrowser.BrowserApplication;

import java.util.HashMap;

/**
 * Settings of the web-video player kept in preferences: whether it plays full screen, and its
 * playback speed.
 */
public class WebVideoChecker {
    private static final String PREFS_NAME = "web_video";
    /**
     * The speeds the player offers, in the order the speed list shows them.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True while a web video plays full screen, as setFullscreen last stored it.
     */
    public static boolean isVideoActive(Context context) {
        return prefs(context).getBoolean("fullscreen", false);
    }

    public static void setFullscreen(Context context, boolean fullscreen) {
        prefs(context).edit().putBoolean("fullscreen", fullscreen).apply();
    }

    /**
     * The playback speed last chosen, 1 until one is chosen.
     */
    public static float getSpeed(Context context) {
        return prefs(context).getFloat("speed", 1.0f);
    }

    public static void saveSpeed(Context context, float speed) {
        prefs(context).edit().putFloat("speed", speed).apply();
    }

    /**
     * The speed options keyed 0..n-1; the saved speed has bgId 1, the others 0.
     */
    public static HashMap<Integer, WebVideoDoubleSpeed> getSpeedMap() {
        float saved = getSpeed(BrowserApplication.appContext);
        HashMap<Integer, WebVideoDoubleSpeed> map = new HashMap<>();
        for (int i = 0; i < SPEEDS.length; i++) {
            map.put(i, new WebVideoDoubleSpeed(SPEEDS[i], SPEEDS[i] == saved ? 1 : 0));
        }
        return map;
    }
}
