// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** The Pangle SDK's entry point; the stand-in hands out one manager. */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
