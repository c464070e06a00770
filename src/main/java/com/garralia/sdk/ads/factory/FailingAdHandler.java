/*
 * Ad handler whose handle always fails with an STTException carrying code 11. AdHandler.LOGGING
 * extends it and overrides handle to only log.
 */
package com.garralia.sdk.ads.factory;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.interfaces.exception.STTException;

/**
 * Always throws an {@link STTException} with error code 11.
 */
public class FailingAdHandler extends AbstractRecyclable implements AdHandler {

    @Override
    public void handle(AdResponse response) throws STTException {
        throw new STTException(11, "expionhler");
    }
}
