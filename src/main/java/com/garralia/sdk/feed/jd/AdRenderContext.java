/*
 * Gives the ad2 rendering layer a read-only view of one bound feed ad: its container view, the
 * JdFeedAd, the AdState, the close view and the Activity. Slot, tag and request queries are
 * answered from the wrapped ad while live. Once recycled they fall back to fixed placeholder
 * strings or null, and recycle() drops every held reference.
 */
package com.garralia.sdk.feed.jd;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdSlot2;
import com.garralia.sdk.view.ad2.AdState;

public final class AdRenderContext extends AdAdapter2 implements AdSlot2 {

    private View adView;
    private JdFeedAd adData;
    private AdState viewState;
    private View closeView;
    private Activity activity;

    public AdRenderContext(View adView, JdFeedAd adData, AdState viewState, View closeView, Activity activity) {
        this.adView = adView;
        this.adData = adData;
        this.viewState = viewState;
        this.closeView = closeView;
        this.activity = activity;
    }

    @Override
    public AdResponse getRequest() {
        // The recycled check must come first because recycle() nulls adData.
        return this.isRecycled() ? null : this.adData.adRequest;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public String getSlotId() {
        // The slot id is the exposure id that JdFeedAd.getDefault reads from its AdEventReporter.
        return this.isRecycled() ? "abcrcycler" : this.adData.getDefault();
    }

    @Override
    public String getTagString() {
        if (this.isRecycled()) {
            return "abcrcycler";
        }
        // This covers a context that is still live while the JdFeedAd it wraps has already been
        // recycled.
        if (this.adData != null && this.adData.isRecycled()) {
            return "gdtNativeAdData_recycled";
        }
        AdResponse response = this.getRequest();
        if (response != null) {
            // Fields are joined with underscores. For example, request id r1, title T, code id c9
            // and exposure id e5 give "r1_T_<toString>_c9_false_e5".
            return response.request.requestId + "_" + this.adData.getTitle() + "_" + this.toString() + "_" + response.request.codeId + "_" + this.isRecycled() + "_" + this.getSlotId();
        }
        return this.toString() + "_" + this.isRecycled() + "_" + this.getSlotId();
    }

    @Override
    public String getSplashString() {
        if (this.isRecycled()) {
            return "abcrcycler";
        }
        return this.adData.getTitle() + "_" + toString() + "_isRecycled = " + isRecycled + "_" + getSlotId();
    }

    @Override
    public AdState getAdState() {
        return this.viewState;
    }

    @Override
    public View getInnerView() {
        // getInnerView and getTarget both return the close view.
        return this.closeView;
    }

    @Override
    public View getView() {
        return this.adView;
    }

    @Override
    public Object getTarget() {
        return this.closeView;
    }

    @Override
    public void render() {
    }

    @Override
    public boolean recycle() {
        // All five references are cleared so the views, ad data and Activity are not held after
        // recycling, and the method always reports true.
        super.recycle();
        this.adView = null;
        this.adData = null;
        this.closeView = null;
        this.viewState = null;
        this.activity = null;
        return true;
    }
}
