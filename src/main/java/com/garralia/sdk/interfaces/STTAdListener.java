package com.garralia.sdk.interfaces;

/**
 * Marker type of every listener the SDK hands results to.
 */
public interface STTAdListener {
    /**
     * Takes nothing; stands in for a listener that is gone, so callers need no null check.
     */
    STTAdListener EMPTY = new STTAdListener() {
        @Override
        public String toString() {
            return "STTAdListener_Empty";
        }
    };
}
