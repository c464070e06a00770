package com.garralia.sdk.base.callback;

import com.garralia.sdk.interfaces.STTAdListener;

/**
 * Stands between the SDK and the app's listener.
 */
public final class AdCallbackProxy {
    private AdCallbackProxy() {
    }

    /**
     * Gives the listener back as it is, so the app's own object gets every callback.
     */
    public static <T extends STTAdListener> T wrap(T listener) {
        return listener;
    }
}
