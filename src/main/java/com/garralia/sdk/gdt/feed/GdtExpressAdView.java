/*
 * Wraps a loaded GDT NativeExpressADView for the app's feed, with the request's activity, no click
 * view and state NONE. Rendering is passed to GDT, and recycle destroys the GDT view once and then
 * clears it.
 */
package com.garralia.sdk.gdt.feed;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.interfaces.feedlist.STTAdView;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdState;
import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * A loaded GDT template ad, as the app's feed gets it.
 */
public final class GdtExpressAdView extends AdAdapter2 implements STTAdView {
    private NativeExpressADView adView;

    public GdtExpressAdView(NativeExpressADView adView, AdResponse response) {
        // A null response gives a null activity instead of throwing.
        super(response, response == null ? null : response.request.activity, null, adView, AdState.NONE);
        this.adView = adView;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void render() {
        // After recycle the view is null, so render does nothing.
        if (adView != null) {
            adView.render();
        }
    }

    @Override
    public void render(Activity activity) {
        // The activity is not used, because the GDT view renders in its own context.
        render();
    }

    @Override
    public boolean recycle() {
        if (adView != null) {
            // The GDT view is destroyed once and then cleared, so getView gives null and a second
            // recycle skips this step.
            adView.destroy();
            adView = null;
        }
        return super.recycle();
    }
}
