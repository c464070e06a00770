/*
 * Holds one GDT native ad together with its views, view state and activity for the ad2 slot code,
 * and answers slot queries until recycle() clears those references. The request and identity
 * getters check isRecycled() first and return null or a fixed marker instead of reading adItem.
 * getTagString also checks the wrapped ad's own recycled state. Otherwise it builds a tag from the
 * code id, title, this object's toString, the request id and the slot id.
 */
package com.garralia.sdk.gdt.feed;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdSlot2;
import com.garralia.sdk.view.ad2.AdState;

public final class GdtRecyclableAdHolder extends AdAdapter2 implements AdSlot2 {
    private View adView;
    private View contentView;
    private AdState viewHolder;

    private Activity activity;
    private GdtNativeAd adItem;

    public GdtRecyclableAdHolder(final View adView, final GdtNativeAd mAd, AdState viewHolder, View contentView, Activity activity) {
        this.adView = adView;
        this.adItem = mAd;
        this.viewHolder = viewHolder;
        this.contentView = contentView;
        this.activity = activity;
    }

    @Override
    public AdResponse getRequest() {
        // Returns null instead of dereferencing adItem, which recycle() sets to null.
        if (isRecycled()) {
            return null;
        }
        return adItem.adRequest;
    }


    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public String getSlotId() {
        if (isRecycled()) {
            return "abcrcycler";
        }
        return adItem.adTracker.exposureId;
    }

    @Override
    public String getTagString() {
        if (isRecycled()) {
            return "abcrcycler";
        }
        // The wrapped ad can be recycled on its own while this holder is not, and that case gets
        // its own marker.
        if (adItem != null && adItem.isRecycled()) {
            return "gdtntveadat_rcycld";
        }
        final AdResponse ad = getRequest();
        if (ad != null) {
            // Example: code id "c1", title "T", request id "r9" and slot id "e5" give
            // "c1_T_<toString>_r9_false_e5".
            return ad.request.codeId + "_" + adItem.getTitle() + "_" + toString() + "_" + ad.request.requestId + "_" + isRecycled() + "_" + getSlotId();
        } else {
            return toString() + "_" + isRecycled() + "_" + getSlotId();
        }
    }

    @Override
    public String getSplashString() {
        if (isRecycled()) {
            return "abcrcycler";
        }
        return adItem.getTitle() + "_" + toString() + "_isRecycled = " + isRecycled + "_" + getSlotId();
    }

    @Override
    public AdState getAdState() {
        return this.viewHolder;
    }

    @Override
    public View getInnerView() {
        return this.contentView;
    }

    @Override
    public View getView() {
        return this.adView;
    }

    /**
     * Returns the content view, the same object that getInnerView returns.
     */
    @Override
    public Object getTarget() {
        return this.contentView;
    }


    @Override
    public void render() {
        // do nothing
    }

    @Override
    public boolean recycle() {
        // The parent's recycle runs first, then every held reference is dropped so this holder no
        // longer keeps the views, ad or activity reachable. It always returns true.
        super.recycle();
        adView = null;
        adItem = null;
        contentView = null;
        viewHolder = null;
        activity = null;
        return true;
    }
}
