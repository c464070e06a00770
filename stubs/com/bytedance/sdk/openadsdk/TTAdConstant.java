// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.bytedance.sdk.openadsdk;

/** The Pangle constants the code uses. */
public final class TTAdConstant {
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }

    /** Where a full-screen video is shown. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
