package com.garralia.sdk.helper;

/**
 * String checks.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /**
     * True for null, empty or only white space.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
