/*
 * Wraps an existing Activity or Context as the base context of a new Activity, whose getWindow
 * returns the Window passed in at construction instead of a window of its own.
 */
package com.garralia.sdk.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

/**
 * 根据传入的activity或context封装一个新的Activity，并返回指定的Window
 */
public final class WindowActivity extends Activity {
    private Window window;

    public WindowActivity(Activity activity, Window window) {
        this.window = window;
        attachBaseContext(activity);
    }

    @Override
    public final Window getWindow() {
            return window;
    }

    public WindowActivity(Context context, Window window) {
        this.window = window;
        attachBaseContext(context);
    }

}
