// Stand-in for the Adblock Plus library, which no registry serves: the members the code calls.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import java.util.Map;

/** Sets up the process's one engine provider, once. */
public class AdblockHelper {
    private static final AdblockHelper instance = new AdblockHelper();

    private AdblockEngineProvider provider;

    public static AdblockHelper get() {
        return instance;
    }

    public boolean isInit() {
        return provider != null;
    }

    /** The engine keeps no files or settings here, so the path and preference name go unused. */
    public AdblockHelper init(Context context, String basePath, String preferenceName) {
        provider = new AdblockEngineProvider(context.getApplicationContext());
        return this;
    }

    /** The lists are always fetched (AdblockEngine.setSubscriptions); none is bundled to preload. */
    public AdblockHelper preloadSubscriptions(String preferenceName, Map<String, Integer> urlToResourceIdMap) {
        return this;
    }

    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        provider.addEngineCreatedListener(listener);
        return this;
    }

    /** The engine lives as long as the process, so it is never disposed. */
    public AdblockHelper addEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
        return this;
    }

    public AdblockHelper setDisabledByDefault() {
        provider.setDisabledByDefault();
        return this;
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }
}
