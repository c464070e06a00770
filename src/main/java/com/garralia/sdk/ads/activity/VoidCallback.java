package com.garralia.sdk.ads.activity;

/**
 * A simple void callback.
 */

public interface VoidCallback {
    /**
     * Callers can pass NO_OP when nothing should run.
     */
    void run();

    /**
     * No operation
     */
    VoidCallback NO_OP = new VoidCallback() {
        @Override
        public final void run() {}
    };
}
