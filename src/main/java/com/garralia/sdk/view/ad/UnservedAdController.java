package com.garralia.sdk.view.ad;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.interfaces.STTAdError;

/**
 * The handler of an ad kind that the SDK does not load: each load reports "no ad"
 * (error {@link #CODE}) through the request's listener.
 */
public abstract class UnservedAdController extends SimpleAdController {
    public static final int CODE = 150000;

    @Override
    protected final void doLoad(AdResponse response, AdSlot slot) {
        EventCenter.post(Event.obtainWithExtras("error", response,
                new STTAdError(CODE, "广告无填充!", getClass().getSimpleName() + " is not served")));
    }
}
