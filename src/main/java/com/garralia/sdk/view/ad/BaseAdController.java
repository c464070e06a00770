/*
 * Base for ad controllers that run one request through handle. handle stores the response and its
 * request, resolves the slot, and subscribes a new AdEventHandler to the event params from the
 * subclass's createLoader. It then stamps the start time, posts a request event and calls the
 * subclass's doLoad. recycle undoes that subscription with the same params and handler, recycles
 * the handler and resets status. getAdExtras adds the material id plus image and click URLs from
 * the code-id settings, and show(ViewGroup) moves the configured container only for fullscreen
 * requests.
 */
package com.garralia.sdk.view.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.click.AdInfoProvider;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.event2.AdEventHandler;
import com.garralia.sdk.config.CidConfig;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.ads.factory.FailingAdHandler;
import com.garralia.sdk.ad.activity.ActivityStates;

public abstract class BaseAdController extends FailingAdHandler implements STTAdController {
    private AdEventHandler adView;
    public AdRequest adConfig;
    public AdResponse adRequest;
    public AdSlot strategy;
    protected EventParams loader;
    protected long startTime = 0;
    protected ActivityStates status = ActivityStates.EMPTY;

    public static void checkEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
        }
    }

    /**
     * Walks the tree depth-first and logs once per ImageView found. ViewGroups are only descended
     * into, and other leaf views are ignored.
     */
    public final void logViewTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                logViewTree(viewGroup.getChildAt(i));
            }
            return;
        } else if (view instanceof ImageView) {
            Logger.debug("BASCHDLER", "lorect item");
        }
    }

    /**
     * The delay is measured from startTime set in handle. Before handle, startTime is 0, so the
     * whole epoch time is logged.
     */
    public final void logRequestEnd() {
        long j = this.startTime;
        Logger.debug("BASCHDLER", "** adreqend, udtme = " + (System.currentTimeMillis() - j));
    }

    protected abstract EventParams createLoader();

    protected abstract void doLoad(AdResponse adRequest, AdSlot cfbns) throws STTException;

    /**
     * If settings loading throws, the material id added by putMaterialId is kept and the two URL
     * keys are left out. Missing settings values are stored as empty strings, which getStringExtra
     * treats as absent.
     */
    @Override
    public STTAdExtras getAdExtras() {
        AdExtrasBuilder adExtras = AdExtrasBuilder.of(this.adRequest).putMaterialId();
        try {
            CidConfig settings = ((AdInfoProvider) ServiceRegistry.getRequiredService(AdInfoProvider.class)).loadSettings(adRequest.request.codeId);
            adExtras.putExtra("ext.IMG_URL", settings.getString("ext.IMG_URL", ""));
            adExtras.putExtra("ext.CLICK_URL", settings.getString("ext.CLICK_URL", ""));
        } catch (STTException e) {
            Logger.debug("BASCHDLER", "gadexts err #1");
        }
        return adExtras;
    }

    @Override
    public final void handle(AdResponse adRequest) throws STTException {
        this.adRequest = adRequest;
        this.adConfig = adRequest.request;
        // A failed slot lookup is printed and leaves strategy unchanged, which is null on a first
        // call, and doLoad still runs with that value.
        try {
            this.strategy = adRequest.type.getSlot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loader is made for every request, and a null result means no event handler is
        // subscribed.
        this.loader = createLoader();
        Logger.debug("BASCHDLER", "hdle " + adRequest + " , cfbns = " + this.strategy);
        EventParams eventParams = this.loader;
        if (eventParams != null) {
            AdEventHandler view = new AdEventHandler(adRequest.request);
            this.adView = view;
            EventCenter.subscribe(eventParams, view);
        }
        this.startTime = System.currentTimeMillis();
        try {
            AdRecordStore adRecordStore = (AdRecordStore) ServiceRegistry.getRequiredService(AdRecordStore.class);
            adRecordStore.isRecordedFor(this.adRequest, "request");
            adRecordStore.isExpired(this.adRequest);
        } catch (STTException e2) {
            e2.printStackTrace();
        }
        // The request event is posted before status is reset and doLoad runs. An STTException from
        // doLoad reaches the caller of handle.
        EventCenter.post(Event.obtain("request", this.adRequest));
        this.status = ActivityStates.StateFactory.create();
        doLoad(adRequest, this.strategy);
    }

    @Override
    public boolean show() {
        return false;
    }

    @Override
    public boolean show(Activity activity) {
        return false;
    }

    /**
     * Non-fullscreen requests return false without touching any views. The container is detached
     * from its current parent first, because addView throws IllegalStateException for a view that
     * already has a parent.
     */
    @Override
    public boolean show(ViewGroup viewGroup) {
        if (!this.adConfig.fullscreen) {
            return false;
        }
        ViewGroup view = this.adConfig.container;
        if (viewGroup != null && view != null) {
            ViewGroup viewGroup2 = (ViewGroup) view.getParent();
            if (viewGroup2 != null) {
                viewGroup2.removeView(view);
            }
            Logger.debug("BASCHDLER", "swadd adcainer");
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container fills the width and
            // takes its content's height. The result then comes from show(), which is false here
            // unless a subclass overrides it.
            viewGroup.addView(view, new ViewGroup.LayoutParams(-1, -2));
        }
        return show();
    }

    /**
     * The handler reference is cleared after recycling, so a second recycle skips it and still
     * returns true.
     */
    @Override
    public boolean recycle() {
        super.recycle();
        Logger.debug("BASCHDLER", "reed etr");
        EventParams eventParams = this.loader;
        if (eventParams != null) {
            EventCenter.unsubscribe(eventParams, this.adView);
        }
        AdEventHandler adView = this.adView;
        if (adView != null) {
            adView.recycle();
            this.adView = null;
        }
        this.status = ActivityStates.EMPTY;
        return true;
    }
}
