package com.garralia.sdk.interfaces;

/**
 * The app's settings for the SDK: logging and the address of the SDK's mediation server.
 */
public final class STTSdkConfig {
    private boolean openLog;
    private String serverUrl = "";

    private STTSdkConfig() {
    }

    public boolean isOpenLog() {
        return openLog;
    }

    /**
     * The mediation server's address (requests go to it, events to it plus "g"); empty when none
     * is set, and then every request fails.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public static final class Builder {
        private final STTSdkConfig config = new STTSdkConfig();

        public Builder() {
        }

        public Builder(STTSdkConfig from) {
            config.openLog = from.openLog;
            config.serverUrl = from.serverUrl;
        }

        public Builder setOpenLog(boolean openLog) {
            config.openLog = openLog;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            config.serverUrl = serverUrl == null ? "" : serverUrl;
            return this;
        }

        public STTSdkConfig build() {
            return new Builder(config).config;
        }
    }
}
