package com.garralia.sdk.ads.factory;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.RecyclableResource;
import com.garralia.sdk.interfaces.exception.STTException;

/**
 *  广告处理器
 */
public interface AdHandler extends RecyclableResource {
    /**
     * Handle the ad response.
     *
     * @param response Ad response.
     * @throws STTException if the response can't be handled
     */
    void handle(AdResponse response) throws STTException;
    /**
     * Default handler, always throws an {@link STTException}.
     */
    AdHandler EMPTY = new FailingAdHandler();

    /**
     * Overrides the failing behaviour: it only logs and never throws, so any response passed in is
     * accepted and dropped.
     */
    AdHandler LOGGING = new FailingAdHandler() {

        @Override
        public final void handle(AdResponse response) throws STTException {
            Logger.debug("ADDer", "had eeril");
        }
    };
}
