package com.garralia.sdk.view.ad2;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.recycle.RecyclableResource;

/**
 * An ad bound into the app's views: its response, activity, views and the state of its clicks.
 */
public interface AdSlot2 extends RecyclableResource {
    /**
     * No ad: every query gives nothing.
     */
    AdSlot2 DEFAULT = new AdAdapter2() {
        @Override
        public String toString() {
            return "AdSlot2_Default";
        }
    };

    AdResponse getRequest();

    Activity getActivity();

    String getSlotId();

    String getTagString();

    String getSplashString();

    AdState getAdState();

    View getInnerView();

    View getView();

    Object getTarget();

    void render();
}
