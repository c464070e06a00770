/*
 * Runnable that pulls the server's keyword config for one AdRequest. When its version differs from
 * the one stored in LocalCache, it writes the raw payload and the new version there and replaces
 * the verifier's in-memory entry for the request's codeId. It waits on a network call inside run,
 * and any exception is logged and swallowed.
 */
package com.garralia.sdk.ad.click;

import android.text.TextUtils;

import com.garralia.sdk.base.cache.LocalCache;
import com.garralia.sdk.ad.model.AdConfigInfo;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.log.Logger;

final class AdKeywordConfigRefresher implements Runnable {
    final AdKeywordVerifier verifier;
    final AdRequest request;

    AdKeywordConfigRefresher(AdKeywordVerifier verifier, AdRequest adRequest) {
        this.verifier = verifier;
        this.request = adRequest;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("AVIFYHLPER", "up enter");
            String containerKey = AdHelper.getContainerKey(request);

            String updateKey = containerKey + "_sttkw_version";
            // This is the same key isAllowed reads on a cache miss, so both sides must build it
            // identically or that fallback finds nothing.
            String verifyKey = containerKey + "_sttkwvr_cache";
            String verifyStr = AdKeywordVerifier.fetchVerifyPayload(request);
            AdConfigInfo cfg = AdKeywordVerifier.parseConfig(verifyStr);
            String version = LocalCache.getInstance().get(updateKey);
            int vr = cfg.level;
            // A missing stored version or any mismatch, up or down, triggers the write; e.g.
            // stored "3" and server 4 rewrites all three caches. If the fetch failed, parseConfig
            // returned null and reading cfg.level throws into the catch, so nothing is written.
            if(TextUtils.isEmpty(version) || vr != Integer.valueOf(version)) {
                Logger.debug("AVIFYHLPER", "up");
                LocalCache.getInstance().put(verifyKey, verifyStr);
                LocalCache.getInstance().put(updateKey, String.valueOf(cfg.level));
                verifier.cacheByKey.put(request.codeId, cfg);
            }
        } catch (Exception e) {
            Logger.debug("AVIFYHLPER", "err " + e);
        }
    }
}
