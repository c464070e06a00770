package com.solsatra.qpbrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.FloatWindowSmallView;

/**
 * Fullscreen browsing: the system status bar of the activity window, and the small floating
 * "exit fullscreen" button (FloatWindowSmallView) shown over the page while fullscreen mode is on.
 * The button sits on the activity's window, so it needs no overlay permission; its last position
 * is kept in PreferenceStore (fullX/fullY, -1 = not placed yet: right edge, middle).
 */
public class FloatWindowManager {
    private static FloatWindowSmallView smallWindow;
    private static WindowManager windowManager;
    private static boolean fullscreenEnabled;

    public static boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    /** Hides the status bar. */
    public static void enableFullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreenEnabled = true;
    }

    public static void disableFullscreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreenEnabled = false;
    }

    public static void enterFullscreen(Activity activity) {
        if (!fullscreenEnabled) {
            enableFullscreen(activity);
        }
    }

    /** The page progress bar replaces the hidden title bar's while the exit button is up. */
    public static boolean isProgressEnabled() {
        return smallWindow != null && smallWindow.getVisibility() == View.VISIBLE;
    }

    public static boolean isFloatWindowCreated() {
        return smallWindow != null;
    }

    public static void createFloatWindow(Context context) {
        if (smallWindow != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        smallWindow = new FloatWindowSmallView(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = FloatWindowSmallView.smallWidth;
        params.height = FloatWindowSmallView.smallHeight;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int x = PreferenceStore.getFullX(context);
        int y = PreferenceStore.getFullY(context);
        params.x = x < 0 ? screenWidth : x;
        params.y = y < 0 ? screenHeight / 2 : y;
        smallWindow.setParams(params);
        try {
            windowManager.addView(smallWindow, params);
        } catch (Exception e) {
            e.printStackTrace();
            smallWindow = null;
        }
    }

    public static void removeFloatWindow(Context context) {
        if (smallWindow != null) {
            try {
                windowManager.removeView(smallWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallWindow = null;
        }
    }

    public static void hideFloatWindow(Context context) {
        if (smallWindow != null) {
            smallWindow.setVisibility(View.GONE);
        }
    }

    public static void showFloatWindow(Context context) {
        if (smallWindow != null) {
            smallWindow.setVisibility(View.VISIBLE);
        }
    }

    /** A video going fullscreen covers the page, and the exit button with it. */
    public static void onEnterFullscreen(Context context) {
        hideFloatWindow(context);
    }

    public static void onExitFullscreen(Context context) {
        showFloatWindow(context);
    }
}
