/*
 * Adapts one bid from a bidding response into the native feed-ad data interface and binds a host
 * view to it. Binding wraps the host view in a TouchGestureHandler container, or reuses one, then
 * registers this object as the click and draw listener and builds an ExposureRecord through
 * AdEventReporter. The first draw while the container is visible reports an exposure event.
 * notifyExposed then calls the host's onADExposed, either at once or after showAdView, depending
 * on the bindView overload used. The flags adExposed, adShown and supportsShowAdView are shared
 * between onDrawn and showAdView and decide when that callback fires.
 */
package com.garralia.sdk.feedlist.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garralia.sdk.event.builder.EventBuilder;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.debug.AdLogWriter;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.feedlist.BindParameter;
import com.garralia.sdk.interfaces.feedlist.STTAdDataListener;
import com.garralia.sdk.interfaces.feedlist.STTAdLoadListener;
import com.garralia.sdk.interfaces.feedlist.BindParameter;
import com.garralia.sdk.interfaces.feedlist.STTMediaAdView;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdMediaListener;
import com.garralia.sdk.bidding.AdDownloadHandler;
import com.garralia.sdk.bidding.BidResponse;
import com.garralia.sdk.view.ad.AdEventReporter;
import com.garralia.sdk.ui.view.DrawListener;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.TouchGestureHandler;
import com.garralia.sdk.ad.container.AdViewCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdBinder extends AbstractRecyclable
        implements View.OnClickListener, STTAdLoadListener, STTNativeAdData,
        DrawListener {
    private static final String TAG = "APISTTNAD";
    /**
     * Held weakly and read only through getActivity, which returns null until bindActivity has
     * been called.
     */
    WeakReference<Activity> activityRef;
    private STTNativeAdListener adListener;
    /**
     * Set in the constructor from the bid response's adContext. It feeds the log reports, the
     * container's interceptor and the activity lookup in applyTemplate.
     */
    AdResponse bindRequest;
    private TouchGestureHandler adContainer;
    /**
     * Replaced on every applyTemplate run; onClick passes the latest one to buildClick, so clicks
     * rely on binding having built it first.
     */
    private ExposureRecord exposureRecord;
    volatile boolean loaded = false;
    /**
     * Copied into every new ExposureRecord in applyTemplate. Only the bindView overload that takes
     * a map changes it.
     */
    private final HashMap<String, String> extras = new HashMap<>();
    private AdDownloadHandler exposureTracker = new AdDownloadHandler();
    /**
     * Set by showAdView. Together with adExposed it decides which of onDrawn or showAdView fires
     * onADExposed.
     */
    private volatile boolean adShown = false;
    /**
     * Latched true on the first visible draw, after which onDrawn returns immediately.
     */
    private boolean adExposed = false;
    /**
     * True only after binding through the extras overload; then the exposure callback waits for
     * showAdView.
     */
    private boolean supportsShowAdView = false;
    private String containerTag = "API_ADCONTAINER";
    private BidResponse adData;
    private final AdEventReporter clickHandler;
    private BidResponse.Bid adPayload;
    /**
     * Holds the close view given at binding and is passed to each ExposureRecord.
     */
    View clickView;

    @Override
    public final void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final View bindAdData(BindParameter parameter, final STTAdDataListener listener) {
        // Unpacks the BindParameter into the overload that takes a close view and wraps the data
        // listener so the three callbacks forward to it. supportsShowAdView is therefore false for
        // this path.
        return bindView(parameter.getView(), parameter.getAdViewLayoutParams(),
                parameter.getAdlogoLayoutParams(), parameter.getClickableViews(),
                parameter.getClose(), new STTNativeAdListener() {

            @Override
            public void onADExposed() {
                listener.onADExposed();
            }

            @Override
            public void onADClicked() {
                listener.onADClicked();
            }

            @Override
            public void onAdError(STTAdError error) {
                listener.onAdError(error);
            }

        });
    }

    @Override
    public final void bindMediaView(
            STTMediaAdView view, STTNativeAdMediaListener listener) {

    }

    @Override
    public final void bindMediaView(
            STTMediaAdView view, STTVideoConfig video_config,
            STTNativeAdMediaListener listener) {
    }

    @Override
    public final View bindView(BindParameter bind_params) {
        return null;
    }

    @Override
    public final View bindView(View ad_view,
                               ViewGroup.LayoutParams ad_params, FrameLayout.LayoutParams ad_logo_params,
                               List<View> clickable_views,
                               STTNativeAdListener listener) {
        // No close view and false: onADExposed fires on the first visible draw without any
        // showAdView call.
        return bindViewInternal(ad_view, ad_params, ad_logo_params, clickable_views, null, listener,
                false);
    }

    @Override
    public final View bindView(View ad_view,
                               ViewGroup.LayoutParams ad_params, FrameLayout.LayoutParams ad_logo_params,
                               List<View> clickable_views, View close_view,
                               STTNativeAdListener listener) {

        return bindViewInternal(ad_view, ad_params, ad_logo_params, clickable_views, close_view,
                listener, false);

    }

    @Override
    public final View bindView(View ad_view,
                               ViewGroup.LayoutParams ad_params, FrameLayout.LayoutParams ad_logo_params,
                               List<View> clickable_views,
                               STTNativeAdListener listener, Map<String, String> extras) {

        // A null map keeps earlier extras; a non-null one replaces them entirely. Passing true
        // makes exposure wait for showAdView.
        if (extras != null) {
            this.extras.clear();
            this.extras.putAll(extras);
        }
        return bindViewInternal(ad_view, ad_params, ad_logo_params, clickable_views, null, listener,
                true);
    }

    private View bindViewInternal(View ad_view,
                                  ViewGroup.LayoutParams ad_params, FrameLayout.LayoutParams ad_logo_params,
                                  List<View> clickable_views, View close_view,
                                  STTNativeAdListener listener,
                                  boolean supports_showAdView) {

        // Runs before any field or view changes, so the log captures the host view's parent,
        // visibility and attach state as it was passed in.
        reportBindBefore(bindRequest, ad_view, ad_logo_params, clickable_views, close_view,
                listener, this, getActivity());
        Logger.debugFormatted(TAG, "bind-sp1");
        this.clickView = close_view;
        this.supportsShowAdView = supports_showAdView;
        this.adListener = listener;
        // The default params matter only when the view had a parent and a new container is put in
        // its place.
        ViewGroup.LayoutParams l_params = ad_params;
        if (l_params == null) {
            l_params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ViewGroup parent = (ViewGroup) ad_view.getParent();
        boolean hasParent = parent != null;
        boolean shouldSkip = false;
        if (hasParent) {
            shouldSkip = parent instanceof TouchGestureHandler;
        }
        // The ad view is reused as the container when it is already a TouchGestureHandler or sits
        // directly inside one. Otherwise it is wrapped in a new one.
        if (!(ad_view instanceof TouchGestureHandler || shouldSkip)) {
            // ad view was not wrapped with adContainer
            Logger.debug(TAG, "CSJBDV CCV AVL2");
            // The new container takes the ad view's context.
            this.adContainer = new TouchGestureHandler(ad_view.getContext());
            if (hasParent) {
                // The view must leave its old parent first, since an Android view can have only
                // one parent and addView throws otherwise.
                parent.removeView(ad_view);
            }

            adContainer.addView(ad_view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no original parent, the new container is returned detached and the caller has
            // to attach it.
            if (hasParent) {
                // add adContainer to the origin parent
                parent.addView(adContainer, l_params);
            }
        } else {
            // ad view was already wrapped with adContainer
            Logger.debug(TAG, "CSJBDV CCV AVL");
            // Uses the ad view itself when it is a container, otherwise its direct parent, which
            // the check above proved is one.
            adContainer = ad_view instanceof TouchGestureHandler
                    ? (TouchGestureHandler) ad_view : (TouchGestureHandler) parent;
        }
        // clickable_views must be non-null; every entry routes clicks to onClick.
        setClickListeners(clickable_views);
        // Makes the container call onDrawn, which drives exposure.
        adContainer.setDrawListener(this);
        adContainer.setTag(STTNativeAdData.VALUE_ID_ADCONTAINER, AdHelper.CONTAINER_TAG);
        adContainer.drawNotified = false;
        // The first pass uses true and builds the ExposureRecord before any draw or click can need
        // it.
        applyTemplate(adContainer, true);
        adContainer.setInterceptor(bindRequest);

        reportBindAfter(bindRequest, adContainer, this);
        // Returns the container rather than the host view, because the container is what sits in
        // the layout.
        return adContainer;
    }

    private void reportBindAfter(final AdResponse response, final View ad_view,
                                 final STTNativeAdData data) {
        // Only with logging on. A one-shot pre-draw listener records the bound state when the
        // container first draws, then removes itself so it writes once.
        if (SdkConfig.getInstance().logEnabled) {
            ad_view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            AdLogWriter.write(buildReport(response, data, "bindVWAft").toString());
                            ad_view.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Returning true lets the pending draw go ahead.
                            return true;
                        }
                    });
        }
    }

    /**
     * Builds a diagnostic JSON of the host's inputs. A JSONException is only printed, and whatever
     * was collected is still written.
     */
    private void reportBindBefore(AdResponse response, View ad_view, FrameLayout.LayoutParams ad_logo_params,
                                  List<View> clickable_views, View close_view, STTNativeAdListener listener,
                                  STTNativeAdData data, Activity activity) {
        if (!SdkConfig.getInstance().logEnabled) {
            return;
        }

        JSONObject rootJson = buildReport(response, data, "bindVWBef");
        try {

            if (ad_view != null) {
                rootJson.put("cltvw", ad_view.getClass().getName());
                rootJson.put("cltvwParent",
                        ad_view.getParent() == null ? "null" : ad_view.getParent().toString());
                rootJson.put("cltvwVisibility",
                        ad_view.getVisibility() == View.VISIBLE ? "VISIBLE" : "NO VISIBLE");
                rootJson.put("cltvwAlpha", ad_view.getAlpha());
                rootJson.put("cltvwTag",
                        ad_view.getTag() == null ? "null" : ad_view.getTag().toString());

                boolean isAttached = false;
                // isAttachedToWindow exists from API 19; older devices infer attachment from a
                // non-null window token.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    isAttached = ad_view.isAttachedToWindow();
                } else {
                    isAttached = ad_view.getWindowToken() != null;
                }
                rootJson.put("cltvwAttach2Window", isAttached);
                rootJson.put("cltvwSize",
                        "width=" + ad_view.getWidth() + ",height=" + ad_view.getHeight());
            } else {
                rootJson.put("cltvw", "null");
            }
            rootJson.put("adlogoLayoutParams",
                    ad_logo_params == null ? "null"
                            : "w = " + ad_logo_params.width + " , h = " + ad_logo_params.height);
            rootJson.put("clsView", close_view == null ? "null" : close_view.getClass().getName());
            // Calls size on the list, so the list must be non-null even when only logging.
            rootJson.put("clientClickableViews", clickable_views.size());

            if (activity != null) {
                rootJson.put("isFinishing", activity.isFinishing());
                rootJson.put("window", activity.getWindow());
            } else {
                rootJson.put("attachTarget", "not found");
            }

            // response.request must be non-null here and in buildReport.
            Activity reqActivity = response.request.activity;
            rootJson.put("reqActivity", reqActivity == null ? "null" : reqActivity.getClass()
                    .getSimpleName());

            Context reqContext = response.request.context;
            rootJson.put("reqContext", reqContext == null ? "null" : reqContext.getClass()
                    .getSimpleName());

            rootJson.put("nativeAdListener", listener == null ? "null" : listener.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AdLogWriter.write(rootJson.toString());
    }

    /**
     * Snapshots the data fields and the three flags at call time, so the after-bind report shows
     * them as they stood at the first pre-draw.
     */
    private JSONObject buildReport(AdResponse response, STTNativeAdData data, String act) {
        JSONObject root = new JSONObject();
        try {
            root.put("cid", response.request.codeId);
            root.put("title", data.getTitle());
            root.put("desc", data.getDesc());
            root.put("isVideoAd", data.isVideoAd());
            root.put("isAppAd", data.isAppAd());
            root.put("showAdCalled", adShown);
            root.put("adExposed", adExposed);
            root.put("supportShowAdView", supportsShowAdView);
            root.put("sourceRaw", data.getDataSource());

            root.put("sourceName", "GDT");
            root.put("isRecycled", data.isRecycled());

            root.put("act", act);
            root.put("aty", "bindView");

            root.put("msge", response.request.codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    private void setClickListeners(List<View> clickable_views) {
        // Each view gets this object as its single OnClickListener, replacing any listener set
        // earlier.
        int count = clickable_views.size();
        for (int i = 0; i < count; i++) {
            clickable_views.get(i).setOnClickListener(this);
        }

    }

    @Override
    public final int getAdPatternType() {
        return 0;
    }

    @Override
    public final STTAdExtras getAdExtras() {
        return null;
    }

    @Override
    public final int getAppStatus() {
        return 0;
    }

    @Override
    public final int getDataSource() {
        return 0;
    }

    @Override
    public final String getDesc() {
        // Returns an empty string when the bid has no text block.
        return adPayload.text != null ? adPayload.text.text : "";
    }

    @Override
    public final String getIconUrl() {
        return null;
    }

    @Override
    public final List<String> getImageList() {
        // A fresh list on each call, empty when the image list is null or empty; adPayload.image
        // itself must be non-null.
        List<String> result = new ArrayList<>();
        List<BidResponse.ImageData> data = adPayload.image.images;
        if (data == null || data.size() <= 0) {
            return result;
        }
        for (int i = 0, l = data.size(); i < l; i++) {
            result.add(data.get(i).url);
        }
        return result;
    }

    @Override
    public final String getImageUrl() {
        // First image URL, or an empty string when there are none.
        List<String> images = getImageList();
        if (images.size() > 0) {
            return images.get(0);
        }
        return "";
    }

    @Override
    public final int getMediaHeight() {
        return 0;
    }

    @Override
    public final int getMediaWidth() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return adPayload.text != null ? adPayload.text.title : "";
    }

    @Override
    public final int getVideoCurrentPosition() {
        return 0;
    }

    @Override
    public final int getVideoDuration() {
        return 0;
    }

    @Override
    public final boolean isAppAd() {
        // Delegates to the bid's own download check.
        return adPayload.isDownload();
    }

    @Override
    public final boolean isBindMediaView() {
        return false;
    }

    @Override
    public final boolean isVideoAd() {
        return false;
    }

    @Override
    public final boolean isVideoAdExposured() {
        return false;
    }

    @Override
    public final void onVideoAdExposured(View view) {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final void setVideoMute(boolean ismute) {

    }

    @Override
    public final void startVideo() {

    }

    @Override
    public final void stopVideo() {

    }

    @Override
    public final void pauseVideo() {

    }

    @Override
    public final void resumeVideo() {

    }

    @Override
    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public final boolean load(STTAdLoadListener listener) {
        // The listener runs before loaded is set, so isLoaded still returns false inside
        // onLoadCompleted.
        listener.onLoadCompleted();
        loaded = true;
        return true;
    }

    @Override
    public final void onLoadCompleted() {

    }

    @Override
    public final void onLoadError(STTAdError error) {
    }

    @Override
    public final void onClick(View view) {
        Logger.debugFormatted(TAG, "onADClicked");
        // Builds the click from the ExposureRecord of the latest applyTemplate.
        AdEventReporter.Result result = clickHandler.buildClick(exposureRecord);
        // An empty result stops everything: no report, no host callback and no download handling.
        if (result.isEmpty()) {
            Logger.debug(TAG, "ADRESPNULL");
            return;
        }
        // Evicts the cached entry for this request before the click event is reported.
        AdViewCache.evictRequest(exposureRecord.getRequest().request);
        ((EventBuilder) result.value).report();

        // The event is reported even when invalid; only the host callback depends on validity.
        if (result.valid) {
            adListener.onADClicked();
        }

        // Runs whenever a result exists, valid or not; both callbacks do nothing.
        exposureTracker.handleClick(adData, new AdDownloadHandler.ClickCallback() {

            @Override
            public void onFailure() {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public final void onDrawn() {
        Logger.debugFormatted(TAG, "onADExposed(%s)", adExposed);
        if (adExposed) {
            return;
        }
        // VISIBLE covers only the container itself. isShown also needs every ancestor visible and
        // the view attached, so both must hold.
        boolean isVisible = adContainer.getVisibility() == View.VISIBLE;
        boolean isShown = adContainer.isShown();
        if (!(isVisible && isShown)) {
            return;
        }
        // Latched before building the exposure, so an empty result is never retried on later
        // draws.
        adExposed = true;

        AdEventReporter.Result result = clickHandler.buildExposure();
        if (result.isEmpty()) {
            Logger.debug(TAG, "ADRESPNULL");
            return;
        }
        ((EventBuilder) result.value).report();

        // Example: without showAdView support the callback fires here. With support and showAdView
        // already called, adShown is true and it fires here. With support and no call yet,
        // showAdView fires it later.
        if (result.valid) {
            if (adShown) {
                notifyExposed();
            }

            if (!supportsShowAdView) {
                notifyExposed();
            }
        }

        // Uses the current thread's Looper. One second later it rebuilds the ExposureRecord with
        // should_process false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTemplate(adContainer, false);
            }
        }, 1000L);
    }


    @Override
    public final boolean recycle() {
        // Returns false whatever the superclass did.
        super.recycle();
        return false;
    }

    private void applyTemplate(final View ad_view, final boolean should_process) {
        // After recycling nothing is rebuilt and the previous ExposureRecord stays.
        if (isRecycled()) {
            Logger.debug(TAG, "aply art rson rycd");
            return;
        }

        // Any exception is caught and discarded, leaving whatever exposureRecord had been assigned
        // before the failure.
        try {
            // Resolves an activity from the request, falling back to the bound one; without one no
            // record is built.
            Activity a = SdkManager.resolveActivity(bindRequest.request, getActivity());
            if (a == null) {
                Logger.debug(TAG, "aply abort rs act not found");
                return;
            }

            AdState state = clickHandler.attach(a, ad_view, should_process);
            exposureRecord = new ExposureRecord(ad_view, this, state, clickView, clickHandler.activity);

            // Extras are appended again on every rebuild because each record is new.
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                Logger.debugFormatted(TAG, "apd k = %s,v = %s", key, val);
                exposureRecord.append(key, val);
            }
            exposureRecord.setContainer(adContainer);
            state.handleEvent(exposureRecord, should_process);
        } catch (Exception e) {
        }

    }

    @Override
    public final boolean showAdView() {
        // Returns true only when this call fires onADExposed. Example: with support on and the
        // first draw done, the first call returns true. A second call returns false because
        // adShown is already set.
        Logger.debugFormatted(TAG, "SAV SSAV = %s,SAC = %s, AEED = %s",
                supportsShowAdView, adShown, adExposed);
        if (!supportsShowAdView) {
            return false;
        }
        if (adShown) {
            return false;
        }

        adShown = true;
        if (adExposed) {
            notifyExposed();
            return true;
        }
        return false;
    }

    private void notifyExposed() {
        // Does nothing before binding has set a listener and container.
        if (adListener == null || adContainer == null) {
            return;
        }
        // Reports the impression before notifying the host, then rebuilds the ExposureRecord with
        // should_process false.
        exposureTracker.reportImpression(adData);

        adListener.onADExposed();
        applyTemplate(adContainer, false);
    }

    public static String getPlaceholder() {
        return "";
    }

    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * bd supplies the title, description, images and download flag; adData supplies the request
     * context used by the event reporter.
     */
    public NativeAdBinder(BidResponse adData, BidResponse.Bid bd) {
        this.adData = adData;
        this.adPayload = bd;
        bindRequest = adData.adContext;
        clickHandler = new AdEventReporter(bindRequest, this, 901);
    }
}
