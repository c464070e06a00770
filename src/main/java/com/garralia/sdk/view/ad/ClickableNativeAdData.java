/*
 * Decorates a native ad so that binding also makes the root view clickable, not just the views the
 * caller lists. It refuses to bind when there is no root view or the ad is recycled.
 */
package com.garralia.sdk.view.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListener;

import java.util.ArrayList;
import java.util.List;

public final class ClickableNativeAdData extends NativeAdDataWrapper {
    private AdResponse request;

    public ClickableNativeAdData(AdResponse adResponse, STTNativeAdData sTTNativeAdData) {
        super(sTTNativeAdData);
        this.request = adResponse;
    }

    /**
     * Routes to the six-argument overload with no extra view, so both overloads run the same
     * checks.
     */
    @Override
    public final View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> list, STTNativeAdListener sTTNativeAdListener) {
        return bindView(view, layoutParams, layoutParams2, list, null, sTTNativeAdListener);
    }

    /**
     * Returns null without calling the wrapped ad when the root is null or the ad is already
     * recycled.
     */
    @Override
    public final View bindView(View view, ViewGroup.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, List<View> list, View view2, STTNativeAdListener sTTNativeAdListener) {
        Logger.debug("STTNIVEADAINCEPTOR", "bdv#2 enter");
        if (view == null) {
            return null;
        }
        if (isRecycled()) {
            Logger.debug("STTNIVEADAINCEPTOR", "bdv etr, adrespnull");
            return null;
        }
        // The root view is made clickable too when the caller did not list it
        ArrayList<View> arrayList = new ArrayList<>();
        // With a null list, the wrapped ad gets an empty list, not null, and the root is not
        // added.
        if (list != null) {
            if (list.indexOf(view) == -1) {
                Logger.debug("STTNIVEADAINCEPTOR", "bdv etr, adcicableiew");
                arrayList.add(view);
            }
            Logger.debug("STTNIVEADAINCEPTOR", "bdv etr, v = " + view + " , adcicableiewsize = " + list.size());
            // Example: list [a, b] without root r becomes [r, a, b]. List [r, a] stays [r, a], so
            // the root is never added twice.
            arrayList.addAll(list);
        }
        return super.bindView(view, layoutParams, layoutParams2, arrayList, view2, sTTNativeAdListener);
    }
}
