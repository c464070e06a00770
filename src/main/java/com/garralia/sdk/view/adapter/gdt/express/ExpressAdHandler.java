/*
 * Wraps one GDT splash ad in two steps: doLoad fetches it without showing it, and show puts it on
 * screen. The listener built in doLoad turns each GDT callback into an event on EventCenter,
 * carrying the same response. The handler itself travels with "sp_loaded", so whoever receives
 * that event can call show with a container. Calling show before that event returns false.
 */
package com.garralia.sdk.view.adapter.gdt.express;

import android.app.Activity;
import android.view.ViewGroup;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.view.ad.SimpleAdController;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Loads a GDT splash ad and turns its callbacks into the SDK's splash events ("sp_loaded" with
 * this as the controller, "show", "exposure", "click", "ad_tick", "dismiss", "error").
 */
public final class ExpressAdHandler extends SimpleAdController {
    private SplashAD splashAD;

    @Override
    protected void doLoad(final AdResponse response, AdSlot slot) {
        Activity activity = response.request.activity;
        // A timeout of 0 or below falls back to 5000 ms; for example, timeoutMs 3000 is used as
        // is, and 0 becomes 5000.
        int timeout = response.request.timeoutMs > 0 ? response.request.timeoutMs : 5000;
        splashAD = new SplashAD(activity, slot.posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                EventCenter.post(Event.obtain("dismiss", response));
            }

            @Override
            public void onNoAD(AdError error) {
                EventCenter.post(Event.obtainWithExtras("error", response,
                        new STTAdError(error.getErrorCode(), error.getErrorMsg())));
            }

            @Override
            public void onADPresent() {
                EventCenter.post(Event.obtain("show", response));
            }

            @Override
            public void onADClicked() {
                EventCenter.post(Event.obtain("click", response));
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                EventCenter.post(Event.obtainWithExtras("ad_tick", response, millisUntilFinished));
            }

            @Override
            public void onADExposure() {
                EventCenter.post(Event.obtain("exposure", response));
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // Set before the event is posted, so a receiver that calls show straight away
                // finds the ad ready.
                loaded = true;
                EventCenter.post(Event.obtainWithExtras("sp_loaded", response, ExpressAdHandler.this));
            }
        }, timeout);
        // Only fetches here; the ad appears once show hands it a container.
        splashAD.fetchAdOnly();
    }

    @Override
    public boolean show(ViewGroup viewGroup) {
        // Nothing is shown, and false is returned, if no ad has loaded, doLoad never ran, or no
        // container was given.
        if (!loaded || splashAD == null || viewGroup == null) {
            return false;
        }
        splashAD.showAd(viewGroup);
        return true;
    }
}
