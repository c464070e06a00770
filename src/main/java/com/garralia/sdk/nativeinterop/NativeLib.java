package com.garralia.sdk.nativeinterop;

import com.garralia.sdk.view.ad2.ViewProvider;

/**
 * The bridge to the SDK's native library. It loads no native library and reports none:
 * {@link #create} gives the provider that refuses, and the SDK runs on its defaults.
 */
public final class NativeLib {
    /**
     * Load state of the native library, for the init log.
     */
    public static String np = "none";
    public static String ndp = "none";

    private NativeLib() {
    }

    public static ViewProvider create() {
        return ViewProvider.UNSUPPORTED;
    }

    /**
     * Would open the native store in the given folder; without the library nothing is opened.
     */
    public static void stt4(String path) {
    }
}
