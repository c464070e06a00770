package com.garralia.sdk.view.interaction;

import android.app.Activity;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ui.view.MirrorView;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.TouchGestureHandler;

import java.util.UUID;

/**
 * A shown banner: its response, activity, frame and the view that marks where it is.
 */
public final class AdSession extends Session {
    private final String slotId = UUID.randomUUID().toString();

    public AdSession(AdResponse response, Activity activity, TouchGestureHandler container, MirrorView mirror,
                     AdState state) {
        super(response, activity, mirror, container, state);
        setContainer(container);
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
