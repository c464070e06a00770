/*
 * Base of shown-banner sessions; it passes response, activity, target, view and state straight to
 * AdAdapter2.
 */
package com.garralia.sdk.view.interaction;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdState;

/**
 * A shown banner. {@link #EMPTY} stands for none yet.
 */
public abstract class Session extends AdAdapter2 {
    /**
     * Built as an AdSession with a null response, activity, frame and mirror, so code reading
     * EMPTY must allow for nulls.
     */
    public static final Session EMPTY = new AdSession(null, null, null, null, AdState.NONE);

    protected Session(AdResponse response, Activity activity, Object target, View view, AdState state) {
        super(response, activity, target, view, state);
    }
}
