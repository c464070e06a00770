package com.garralia.sdk.interfaces;

import android.content.Context;

import com.garralia.sdk.core.SdkManager;

/**
 * The app's entry to the SDK: starts its services.
 */
public final class STTSDK {
    private STTSDK() {
    }

    /**
     * Starts the SDK with the default settings (no log, no mediation server set).
     */
    public static boolean init(Context context) {
        return init(context, new STTSdkConfig.Builder().build());
    }

    public static boolean init(Context context, STTSdkConfig config) {
        if (context == null) {
            return false;
        }
        return SdkManager.init(context.getApplicationContext(), config);
    }
}
