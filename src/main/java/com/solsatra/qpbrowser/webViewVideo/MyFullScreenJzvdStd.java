package com.solsatra.qpbrowser.webViewVideo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player of VideoFullScreenPlayActivity: a downloaded video shown full screen, with the
 * address it was downloaded from and the orientation recorded for it.
 */
public class MyFullScreenJzvdStd extends MyJzvdStd {
    /** The address the file was downloaded from; playback uses the local path. */
    private String videoOriginalUrl;

    public MyFullScreenJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFullScreenJzvdStd(Context context) {
        super(context);
    }

    public void setVideoOriginalUrl(String videoOriginalUrl) {
        this.videoOriginalUrl = videoOriginalUrl;
    }

    /**
     * The task's orientation: 1 (portrait, the video is taller than wide) or 0 (landscape), the
     * values of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and _LANDSCAPE. gotoScreenFullscreen
     * applies it.
     */
    public void setFullScreenOrientiton(int orientation) {
        FULLSCREEN_ORIENTATION = orientation;
    }
}
