package com.solsatra.qpbrowser.utils;

import android.view.View;
import android.widget.ImageView;

import com.solsatra.qpbrowser.view.JZMediaExo;

/**
 * Shared state and settings of the inline web-video player.
 */
public class VideoUtils {
    /**
     * True while the inline player is attached to the current page and shown.
     */
    public static boolean videoActive = false;

    /**
     * The playback engine every player of the app is set up with: ExoPlayer behind Jzvd.
     */
    public static Class getMediaInterface() {
        return JZMediaExo.class;
    }

    /**
     * Where a video may not be downloaded, its download button gives its place to the loop button.
     */
    public static void bindAudioIcons(ImageView downloadButton, ImageView loopButton) {
        downloadButton.setVisibility(View.GONE);
        loopButton.setVisibility(View.VISIBLE);
    }
}
