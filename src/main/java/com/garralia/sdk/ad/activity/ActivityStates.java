package com.garralia.sdk.ad.activity;

/**
 * The state an ad controller keeps about its load: when it started.
 */
public final class ActivityStates {
    public static final ActivityStates EMPTY = new ActivityStates(0);

    public final long startTime;

    private ActivityStates(long startTime) {
        this.startTime = startTime;
    }

    public static final class StateFactory {
        private StateFactory() {
        }

        public static ActivityStates create() {
            return new ActivityStates(System.currentTimeMillis());
        }
    }
}
