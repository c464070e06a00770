/*
 * Static helpers that read the context's resources for screen size, orientation and status bar
 * height, and convert colours and units.
 */
package com.garralia.sdk.base.util;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * Screen sizes, unit conversion and colour helpers.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the status bar height by name in the platform's resources; when that resource
        // is missing the id is 0, and 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The colour with its alpha replaced: 0.3f gives 30% opacity.
     */
    public static int withAlpha(int color, float alpha) {
        // Scales alpha to 0..255 and rounds it, so 0.5f gives 127.5, which rounds to 128.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A text size in scaled pixels, as pixels.
     */
    public static float scaleText(Context context, double sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font size setting, so 14 sp at density 2 and font
        // scale 1.15 gives 32.2 px.
        return (float) (sp * metrics.scaledDensity);
    }

    public static int dpToPx(Context context, double dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, so 10 dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
