/*
 * Base controller with a volatile loaded flag. Its loader is the shared default event params, with
 * no native events added.
 */
package com.garralia.sdk.view.ad;

import com.garralia.sdk.event.EventParams;

public abstract class SimpleAdController extends BaseAdController {
    public volatile boolean loaded = false;

    @Override
    protected final EventParams createLoader() {
        return com.garralia.sdk.service.AdEvents.DEFAULT;
    }
}
