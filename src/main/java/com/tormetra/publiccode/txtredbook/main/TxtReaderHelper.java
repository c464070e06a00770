package com.tormetra.publiccode.txtredbook.main;

import android.content.Context;

/**
 * Set-up of the TXT reader before it opens. The Boolean is the reader's night mode (light text on
 * a dark page); it is kept in the reader's preferences and read by HwTxtPlayActivity.
 */
public class TxtReaderHelper {

    private static final String PREFS = "txt_reader";
    private static final String KEY_NIGHT_MODE = "night_mode";

    public static void prepare(Context context, Boolean nightMode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NIGHT_MODE, Boolean.TRUE.equals(nightMode))
                .apply();
    }

    public static boolean isNightMode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_NIGHT_MODE, false);
    }
}
