/*
 * Static accessors for reader settings kept in the private SharedPreferences file fiction_config.
 * Each getter supplies its own default when the key is absent. Each setter writes one key with
 * apply(), which updates the in-memory copy at once and writes to disk in the background, so an
 * immediate get already sees the new value. The public windowMode field is a separate in-memory
 * flag; only resetConfig brings it in line with the stored window-mode key.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.content.SharedPreferences;

public class FictionConfig {

    private static String keyWindowMode = "FICTION_ISWINDOWMODE";
    private static String keyClickColor = "FICTION_CLICKCOLOR";
    private static String keyClickColorText = "FICTION_CLICKCOLORTEXT";
    private static String keyClickColorTextNight = "FICTION_CLICKCOLORTEXTNIGHT";
    private static String keyClickColorNight = "FICTION_CLICKCOLORNIGHT";
    private static String keyTextColorType = "FICTION_TEXTCOLORTYPE";
    private static String keyTextColorTypeNight = "FICTION_TEXTCOLORTYPENIGHT";
    private static String keyTvSeize = "FICTION_TVSEIZE";
    private static String keyShowGuide = "FICTION_SHOWGUIDE";
    private static String keyShowDialogView = "FICTION_ISSHOWDIALOGVIEW";
    private static String keyEndGui = "FICTION_ISENDGUI";
    private static String keyLineSpace = "FICTION_LINESPACE";

    /**
     * Starts false in each process; setWindowMode and isWindowMode do not touch it.
     */
    public static boolean windowMode = false;

    /**
     * Returns an empty string when no click color has been saved, so callers must handle that
     * case.
     */
    public static String getClickColor(Context context) {
        return getPrefs(context).getString(keyClickColor, "");
    }

    public static String getClickColorNight(Context context) {
        return getPrefs(context).getString(keyClickColorNight, "");
    }

    public static int getClickColorText(Context context) {
        return getPrefs(context).getInt(keyClickColorText, 0);
    }

    public static int getClickColorTextNight(Context context) {
        return getPrefs(context).getInt(keyClickColorTextNight, 0);
    }

    /**
     * Returns -1 when nothing has been stored; resetConfig writes -1 back.
     */
    public static int getEndGui(Context context) {
        return getPrefs(context).getInt(keyEndGui, -1);
    }

    public static int getShowDialogView(Context context) {
        return getPrefs(context).getInt(keyShowDialogView, -1);
    }

    public static boolean isWindowMode(Context context) {
        return getPrefs(context).getBoolean(keyWindowMode, false);
    }

    /**
     * Defaults to 1. FictionContentReView.changeLineSpacing cycles the stored value through 1, 2
     * and 3 and styles the text by the value modulo 3.
     */
    public static int getLineSpace(Context context){
        return getPrefs(context).getInt(keyLineSpace, 1);
    }

    public static int getTextColorType(Context context) {
        return getPrefs(context).getInt(keyTextColorType, 1);
    }

    public static int getTextColorTypeNight(Context context) {
        return getPrefs(context).getInt(keyTextColorTypeNight, 1);
    }

    /**
     * Defaults to 24; FictionContentReView.changeTextSize saves only title sizes between 20 and
     * 28.
     */
    public static float getTvSeize(Context context) {
        return getPrefs(context).getFloat(keyTvSeize, 24);
    }

    /**
     * Looked up again on every call; every accessor goes through here, so all keys share one file.
     */
    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("fiction_config", Context.MODE_PRIVATE);
    }

    /**
     * Resets only window mode, the guide value and the end flag; colors, text size and line
     * spacing keep their stored values.
     */
    public static void resetConfig(Context ctx) {
        setWindowMode(ctx, false);
        setShowGuide(ctx, 0);
        setEndGui(ctx, -1);
        windowMode = false;
    }

    public static void setClickColor(Context context, String colorData) {
        getPrefs(context).edit().putString(keyClickColor, colorData).apply();
    }

    public static void setClickColorNight(Context context, String nightModel) {
        getPrefs(context).edit().putString(keyClickColorNight, nightModel).apply();
    }

    public static void setClickColorText(Context context, int text) {
        getPrefs(context).edit().putInt(keyClickColorText, text).apply();
    }

    public static void setClickColorTextNight(Context context, int textNight) {
        getPrefs(context).edit().putInt(keyClickColorTextNight, textNight).apply();
    }

    public static void setEndGui(Context ctx, int endFlag) {
        getPrefs(ctx).edit().putInt(keyEndGui, endFlag).apply();
    }

    public static void setShowDialogView(Context ctx, int showDialog) {
        getPrefs(ctx).edit().putInt(keyShowDialogView, showDialog).apply();
    }

    public static void setWindowMode(Context ctx, boolean is) {
        getPrefs(ctx).edit().putBoolean(keyWindowMode, is).apply();
    }

    public static void setLineSpace(Context context, int space){
        getPrefs(context).edit().putInt(keyLineSpace, space).apply();
    }

    public static void setShowGuide(Context ctx, int is) {
        getPrefs(ctx).edit().putInt(keyShowGuide, is).apply();
    }

    public static void setTextColorType(Context context, int type) {
        getPrefs(context).edit().putInt(keyTextColorType, type).apply();
    }

    public static void setTextColorTypeNight(Context context, int type) {
        getPrefs(context).edit().putInt(keyTextColorTypeNight, type).apply();
    }

    public static void setTvSeize(Context context, float seize) {
        getPrefs(context).edit().putFloat(keyTvSeize, seize).apply();
    }
}
