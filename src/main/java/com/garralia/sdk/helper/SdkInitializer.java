package com.garralia.sdk.helper;

import android.content.Context;

/**
 * Starts the outside ad SDKs the SDK calls. The JD SDK here needs no start-up: its loads take
 * the slot alone.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void initJdSdk(Context context, String appId) {
    }
}
