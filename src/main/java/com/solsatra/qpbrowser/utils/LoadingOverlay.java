package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;

/**
 * Full-window translucent overlay with a spinner. The overlay view is created once and reused
 * across setNightMode and setDayMode.
 */
public class LoadingOverlay {
    private Context context;
    private ImageView spinner;
    private boolean showing = false;
    private FrameLayout overlay;
    private WindowManager windowManager;

    public LoadingOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * No-op unless showing. If removeView throws, showing stays true and later setNightMode calls return
     * early.
     */
    public void setDayMode(int type) {
        if (!showing) {
            return;
        }
        spinner.setImageResource(R.drawable.video_loading_circle);
        try {
            if (type == 1) {
                // Cleared to transparent here, so setNightMode must set the tint again on the reused
                // overlay.
                overlay.setBackgroundColor(Color.parseColor("#00000000"));
                windowManager.removeView(overlay);
                showing = false;
            } else {
                overlay.setBackgroundColor(Color.parseColor("#00000000"));
                windowManager.removeView(overlay);
                showing = false;
            }
        } catch (Exception e) {
        }
    }

    public void setNightMode(boolean fullscreen) {
        int bgcolor = PreferenceStore.getNightColor(BrowserApplication.appContext);
        if (fullscreen) {
            // Forces alpha 0x99: 153 - 16 + 16 = 153 = 0x99, giving "#99000000".
            bgcolor = 16;
        }
        if (showing) {
            return;
        }
        if (overlay == null) {
            overlay = new FrameLayout(context);
            // Alpha is 153 - bgcolor + 16. It must land in 16..255 so toHexString gives exactly
            // two digits; otherwise parseColor throws.
            overlay.setBackgroundColor(Color.parseColor("#" + Integer.toHexString((153 - bgcolor + 16)) + "000000"));
        }
        WindowManager.LayoutParams params;
        if (fullscreen) {
            // Not focusable and not touchable, so input passes through to the window underneath
            // while the overlay is up.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.BOTTOM;
        params.y = 1;
        try {
            spinner = new ImageView(context);
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            spinner.setImageResource(R.drawable.video_loading);
            spinner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            spinner.setVisibility(View.INVISIBLE);
            overlay.removeAllViews();
            overlay.addView(spinner);
            windowManager.addView(overlay, params);
            showing = true;
            // Reapplied after adding because setDayMode leaves the reused overlay transparent.
            overlay.setBackgroundColor(Color.parseColor("#" + Integer.toHexString((153 - bgcolor + 16)) + "000000"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid only after setNightMode has created the overlay; before that overlay is null. The color must
     * be a string Color.parseColor accepts.
     */
    public void setMaskColor(String color) {
        overlay.setBackgroundColor(Color.parseColor(color));
    }
}
