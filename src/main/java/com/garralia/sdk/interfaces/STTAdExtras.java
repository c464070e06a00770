package com.garralia.sdk.interfaces;

/**
 * Named extra values of a loaded ad.
 */
public interface STTAdExtras {
    String getStringExtra(String key, String defaultValue);

    /**
     * Holds nothing: every lookup gives the default.
     */
    STTAdExtras EMPTY = new STTAdExtras() {
        @Override
        public String getStringExtra(String key, String defaultValue) {
            return defaultValue;
        }
    };
}
