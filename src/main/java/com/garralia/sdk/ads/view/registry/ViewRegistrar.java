package com.garralia.sdk.ads.view.registry;

import android.content.Context;

/**
 * Registers the SDK's view hooks at init; it has none to register.
 */
public final class ViewRegistrar {
    private ViewRegistrar() {
    }

    public static void register(Context context) {
    }
}
