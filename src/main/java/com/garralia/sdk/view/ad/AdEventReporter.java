/*
 * Builds the exposure and click event payloads for one native ad at a feed position, and binds the
 * reporter to the activity or window that shows the ad. Each reporter gets its own exposure id,
 * made from the request code id, an underscore and a random UUID, and both event types carry it.
 * buildExposure records the time that buildClick later measures click delay from, so exposure is
 * expected to come first. Both builders return Result.EMPTY once the ad is recycled. Otherwise the
 * Result's valid flag tells whether the event counts, and it is false whenever the response was
 * judged fatal at construction.
 */
package com.garralia.sdk.view.ad;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.click.AdGate;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.builder.EventBuilder;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.debug.AdLogWriter;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.g.a.window.WindowFinder;
import com.garralia.sdk.ads.activity.WindowActivity;
import com.garralia.sdk.ad.handler.FeedListNativeAdHandler;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.AdStrategy;
import com.garralia.sdk.view.ad2.AdSlot2;

import java.util.UUID;

public final class AdEventReporter {
    public Activity activity;
    public AdResponse adRequest;
    /**
     * -1 means not exposed yet, and buildClick then reports a delay of 0.
     */
    public long exposeTime = -1;
    public String exposureId = "";
    private STTNativeAdData nativeAd;
    public int position;
    private boolean reportEnabled = true;

    /**
     * Pairs a built event with a validity flag. isEmpty tests identity with the shared EMPTY
     * instance, so a separately built Result(null, true) is not empty.
     */
    public static final class Result<F> {
        public static final Result EMPTY = new Result(null, true);
        public F value;
        public boolean valid;

        public Result(F f, boolean valid) {
            this.value = f;
            this.valid = valid;
        }

        public final boolean isEmpty() {
            return this == EMPTY;
        }
    }

    public AdEventReporter(AdResponse adResponse, STTNativeAdData nativeAdData, int position) {
        this.adRequest = adResponse;
        this.nativeAd = nativeAdData;
        this.position = position;
        this.exposureId = adResponse.request.codeId + "_" + UUID.randomUUID().toString();
        // XOR with true negates the check, so reporting is off when AdGate finds the response's
        // error code fatal.
        this.reportEnabled = true ^ AdGate.isErrorCodeFatal(adResponse);
    }

    public final Result buildExposure() {
        boolean z;
        if (this.adRequest != null) {
            ServiceRegistry.getService(AdRecordStore.class).isRecorded(this.adRequest);
        }
        if (this.nativeAd.isRecycled()) {
            return Result.EMPTY;
        }
        // The time is kept here for click delay and is also appended to the response as
        // expose_time.
        this.exposeTime = System.currentTimeMillis();
        this.adRequest.append("expose_time", this.exposeTime);
        int countCachedAds = FeedListNativeAdHandler.countCachedAds(this.adRequest.request);
        if (this.reportEnabled) {
            z = true;
        } else {
            z = false;
        }
        return new Result(EventBuilder.ofRequest("exposure", this.adRequest).appendText("expsid", this.exposureId).withInt("fr", z ? 1 : 0).withInt("cached", countCachedAds), z);
    }

    public final Result buildClick(AdSlot2 clickContext) {
        boolean z;
        if (this.nativeAd.isRecycled()) {
            return Result.EMPTY;
        }
        // Example: exposure at 10,000 ms and click at 12,500 ms gives ckm 2500. The long
        // difference is narrowed to int, so gaps longer than Integer.MAX_VALUE ms wrap.
        int currentTimeMillis = this.exposeTime != -1 ? (int) (System.currentTimeMillis() - this.exposeTime) : 0;
        AdGate.getFlagString(clickContext);
        // caty is sent as 1 for app ads and 2 otherwise.
        boolean z2 = this.nativeAd.isAppAd() ? true : false;
        boolean allowed = AdGate.isCombinedAllowed(clickContext);
        Logger.debug("ABCNIVEDAHELPER", "icb2cct = " + allowed + " , inothfillrt = " + this.reportEnabled);
        // A click is valid only when the combined gate allows it and reporting is on, while cc and
        // fr report the two inputs separately.
        if (allowed && this.reportEnabled) {
            z = true;
        } else {
            z = false;
        }
        return new Result(EventBuilder.ofRequest("click", this.adRequest).withInt("cc", allowed ? 1 : 0).withInt("ckm", currentTimeMillis).withInt("caty", z2 ? 1 : 2).withInt("fr", this.reportEnabled ? 1 : 0).appendText("expsid", this.exposureId), z);
    }

    /**
     * When z is false, the method looks for the window that holds the view and wraps the activity
     * with it in a WindowActivity. If the lookup throws, the error is printed and the plain
     * activity is kept. A null activity is only logged, is still stored, and the fallback state is
     * returned anyway.
     */
    public final AdState attach(Activity activity, View view, boolean z) {
        if (activity == null && SdkConfig.getInstance().logEnabled) {
            AdLogWriter.write("actcxt nfoud!!");
        }
        if (!z) {
            try {
                Window windowByView = WindowFinder.getWindowByView(view);
                if (windowByView != null) {
                    activity = new WindowActivity(activity, windowByView);
                }
            } catch (STTException e) {
                e.printStackTrace();
            }
        }
        AdState createFallbackState = AdStrategy.getInstance().createFallbackState(this.adRequest);
        this.activity = activity;
        return createFallbackState;
    }
}
