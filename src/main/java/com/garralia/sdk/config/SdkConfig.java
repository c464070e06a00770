package com.garralia.sdk.config;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.interfaces.STTSdkConfig;

/**
 * The SDK's runtime settings: log and debug switches, the version it reports, and the addresses of
 * its mediation server, taken from the app's {@link STTSdkConfig}.
 */
public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public boolean logEnabled = false;
    public boolean uniLogEnabled = false;
    public boolean fileLogEnabled = false;
    public boolean appDebugInfos = false;
    public boolean defaultEnabled = false;
    public boolean debugEnabled = false;
    public boolean bugClickStrategy = false;
    public boolean drawCellView = false;
    public boolean drawTestPoints = false;
    public boolean drawCells = false;
    /**
     * When set, the SDK does not follow the app's activities.
     */
    public boolean flag = false;
    public int timeout = 5000;
    public String appId = "";
    public String channel = "";
    public String version = "1.0";

    public final ServerUrlProvider serverUrlProvider = new ServerUrlProvider();
    public final Endpoint endpoint = new Endpoint();
    public final ServerConfig serverConfig = new ServerConfig();

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Called once at init; the settings need no loading ahead of use.
     */
    public static void warmUp() {
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setFileLogEnabled(boolean enabled) {
        fileLogEnabled = enabled;
    }

    static String configuredUrl() {
        STTSdkConfig config = SdkManager.getConfig();
        return config == null ? "" : config.getServerUrl();
    }

    /**
     * The mediation server's address, from the app's config.
     */
    public static final class ServerUrlProvider {
        public int envIndex = 0;

        public String getUrl() {
            return configuredUrl();
        }

        public String getUrl(AdResponse response) {
            return configuredUrl();
        }

        public String getPrimary() {
            return configuredUrl();
        }

        public String getFallback(Object ignored) {
            return configuredUrl();
        }
    }

    public static final class Endpoint {
        public String getBaseUrl() {
            return configuredUrl();
        }
    }

    /**
     * Whether a cached mediation answer may serve a request, and whether the server must always be
     * asked instead.
     */
    public static final class ServerConfig {
        public boolean cacheEnabled = true;
        public boolean forceReload = false;
    }
}
