/*
 * Ties a bidding-API ad's binder to the view, click view and state given to the AdAdapter2 base,
 * so clicks and exposures can be reported. Recycling drops the binder, and after that getRequest
 * gives null.
 */
package com.garralia.sdk.feedlist.impl;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdState;

/**
 * A bound bidding-API ad: its view, click view and state, for click and exposure reports.
 */
public final class ExposureRecord extends AdAdapter2 {
    private NativeAdBinder binder;

    public ExposureRecord(View adView, NativeAdBinder binder, AdState state, View clickView, Activity activity) {
        // The binder must not be null: its bindRequest becomes the base's request.
        super(binder.bindRequest, activity, clickView, adView, state);
        this.binder = binder;
    }

    @Override
    public AdResponse getRequest() {
        // Once recycled, the request is hidden so late reports cannot use it.
        return isRecycled() ? null : super.getRequest();
    }

    @Override
    public boolean recycle() {
        binder = null;
        return super.recycle();
    }
}
