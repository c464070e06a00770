package com.garralia.sdk.ad.monitor;

import com.garralia.sdk.core.AdRequest;

/**
 * Screens template ads before they are delivered. It holds no screening rules, so every
 * registered load is allowed at once.
 */
public final class ContentHelper {
    public static final int ERROR_CODE = 150007;
    public static final String NOTICE_TEXT = "广告内容被拦截!";
    private static final ContentHelper INSTANCE = new ContentHelper();

    private ContentHelper() {
    }

    public static ContentHelper getInstance() {
        return INSTANCE;
    }

    public void registerCallback(long startTime, MonitorCallback callback) {
        callback.onAllowed();
    }

    public interface MonitorCallback {
        AdRequest getAdInfo();

        void onAllowed();

        void onBlocked();
    }
}
