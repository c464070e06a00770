// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.bytedance.sdk.openadsdk;

/** The Pangle SDK's settings; the stand-in keeps them only. */
public class TTAdConfig {
    /**
     * The stub holds each setting in a public field, where the SDK's TTAdConfig gives them through
     * getters such as getAppId.
     */
    public final String appId;
    public final String appName;
    public final boolean useTextureView;
    public final int titleBarTheme;
    public final boolean allowShowNotify;
    public final boolean allowShowPageWhenScreenLock;
    public final boolean debug;
    public final int[] directDownloadNetworkType;
    public final boolean supportMultiProcess;

    TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        useTextureView = builder.useTextureView;
        titleBarTheme = builder.titleBarTheme;
        allowShowNotify = builder.allowShowNotify;
        allowShowPageWhenScreenLock = builder.allowShowPageWhenScreenLock;
        debug = builder.debug;
        directDownloadNetworkType = builder.directDownloadNetworkType;
        supportMultiProcess = builder.supportMultiProcess;
    }

    public static class Builder {
        String appId;
        String appName;
        boolean useTextureView;
        int titleBarTheme;
        boolean allowShowNotify;
        boolean allowShowPageWhenScreenLock;
        boolean debug;
        int[] directDownloadNetworkType = new int[0];
        boolean supportMultiProcess;

        public Builder appId(String value) {
            appId = value;
            return this;
        }

        public Builder appName(String value) {
            appName = value;
            return this;
        }

        public Builder useTextureView(boolean value) {
            useTextureView = value;
            return this;
        }

        public Builder titleBarTheme(int value) {
            titleBarTheme = value;
            return this;
        }

        public Builder allowShowNotify(boolean value) {
            allowShowNotify = value;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean value) {
            allowShowPageWhenScreenLock = value;
            return this;
        }

        public Builder debug(boolean value) {
            debug = value;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            directDownloadNetworkType = types;
            return this;
        }

        public Builder supportMultiProcess(boolean value) {
            supportMultiProcess = value;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
