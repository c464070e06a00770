/*
 * Adapts one loaded JadNativeAd and one JadMaterialData item to the SDK's native ad data
 * interface. Every bindView overload funnels into bindViewInternal. That method wraps the caller's
 * view in a TouchGestureHandler, registers it with the Jad SDK for visibility and click callbacks,
 * and builds an AdRenderContext through applyRenderer. Exposure is built once, on the first
 * visibility callback. The shared flags showRequested, adExposed and supportShowAdView then decide
 * whether showAd fires at that moment or waits for showAdView(). recycle() destroys the native ad
 * and drops the renderer, request, close view and activity references.
 */
package com.garralia.sdk.feed.jd;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.builder.EventBuilder;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.debug.AdLogWriter;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.feedlist.BindParameter;
import com.garralia.sdk.interfaces.feedlist.STTNativeMediaAdDataAdapter;
import com.garralia.sdk.interfaces.feedlist.STTAdDataListener;
import com.garralia.sdk.interfaces.feedlist.STTAdLoadListener;
import com.garralia.sdk.interfaces.feedlist.BindParameter;
import com.garralia.sdk.interfaces.feedlist.STTNativeMediaAdDataAdapter;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListener;
import com.garralia.sdk.view.ad.AdEventReporter;
import com.garralia.sdk.view.ad.AdExtrasBuilder;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.TouchGestureHandler;
import com.garralia.sdk.ad.container.AdViewCache;
import com.garralia.sdk.ui.view.DrawListener;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JdFeedAd extends STTNativeMediaAdDataAdapter implements
        STTAdLoadListener, STTNativeAdData {

    public JdFeedAd(JadNativeAd cloudAdData, JadMaterialData imageAdData, AdResponse adRequest) {
        this.nativeAd = cloudAdData;
        this.materialData = imageAdData;
        this.adRequest = adRequest;
        // The reporter is built from this request and this ad. It later builds the exposure and
        // click events and supplies the exposure id, position, exposure time and the Activity used
        // by each renderer.
        this.exposureHandler = new AdEventReporter(this.adRequest, this, 100);
    }

    /**
     * The reference is weak so a bound Activity can still be collected. Until bindActivity runs,
     * getBoundActivity yields null and activity resolution relies on the request alone.
     */
    WeakReference<Activity> activityRef = null;

    private Activity getBoundActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    JadNativeAd nativeAd;
    JadMaterialData materialData;
    AdResponse adRequest;
    protected final AdEventReporter exposureHandler;

    /**
     * The reference is weak so this ad does not keep the caller's load listener alive. It is
     * volatile so a listener stored on one thread is seen by onLoadCompleted on another.
     */
    volatile WeakReference<STTAdLoadListener> loadListenerRef;

    @Override
    public boolean load(STTAdLoadListener loadListener) {
        Logger.debugFormatted("JDTNAD", "load(%s,%s)", getTitle(), isLoaded());
        // A null listener returns at once without marking the ad loaded.
        if (loadListener == null) {
            return false;
        }
        this.loadListenerRef = new WeakReference<>(loadListener);
        // The ad data already exists when this object is constructed, so completion is reported
        // immediately. Both branches return false, so the outcome reaches callers only through the
        // listener.
        onLoadCompleted();
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * These pairs are copied into every AdRenderContext that applyRenderer creates. Only the two
     * overloads that take extras replace them, and a null map keeps the previous pairs.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    @Override
    public View bindView(View adContainer, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams lpAdLogo, List<View> clickableViews, STTNativeAdListener nativeAdListener, Map<String, String> extraParams) {
        if (extraParams != null) {
            // Clearing first keeps keys from an earlier bind out of this one.
            this.extraParams.clear();
            this.extraParams.putAll(extraParams);
        }
        // This overload and the BindParameter one pass true, so an exposure shows the ad only
        // after showAdView() has been called.
        return bindViewInternal(adContainer, lp, lpAdLogo, clickableViews, null, nativeAdListener, true);
    }

    @Override
    public View bindView(BindParameter bindParameter) {
        View adContainer = bindParameter.getView();
        ViewGroup.LayoutParams lp = bindParameter.getAdViewLayoutParams();
        FrameLayout.LayoutParams lpAdLogo = bindParameter.getAdlogoLayoutParams();
        List<View> clickableViews = bindParameter.getClickableViews();
        View closeView = bindParameter.getClose();
        STTNativeAdListener nativeAdListener = bindParameter.getNativeAdListener();
        Map<String, String> extraParams = bindParameter.getParams();

        if (extraParams != null) {
            this.extraParams.clear();
            this.extraParams.putAll(extraParams);
        }
        return bindViewInternal(adContainer, lp, lpAdLogo, clickableViews, closeView, nativeAdListener, true);
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams viewGroup, FrameLayout.LayoutParams layoutParams, List<View> views, STTNativeAdListener sttNativeAdListener) {
        // This overload and the close-view one pass false, so nativeAdBecomeVisible calls showAd
        // directly once an exposure is valid.
        return bindViewInternal(view, viewGroup, layoutParams, views, null, sttNativeAdListener, false);
    }

    @Override
    public View bindView(View adContainer, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoParams, List<View> clickableViews, View closeView, STTNativeAdListener nativeAdListener) {
        return bindViewInternal(adContainer, lp, logoParams, clickableViews, closeView, nativeAdListener, false);
    }

    /**
     * The result is never null: a missing reference and a collected listener both become
     * STTAdLoadListener.EMPTY, so callers skip null checks.
     */
    private STTAdLoadListener getLoadListener() {
        if (this.loadListenerRef == null) {
            return STTAdLoadListener.EMPTY;
        } else {
            STTAdLoadListener loadListener = this.loadListenerRef.get();
            return loadListener == null ? STTAdLoadListener.EMPTY : loadListener;
        }
    }

    @Override
    public boolean isAppAd() {
        return false;
    }

    @Override
    public String getTitle() {
        // Title, description and images are read straight from the material data given to the
        // constructor.
        return materialData.getAdTitle();
    }

    @Override
    public String getDesc() {
        return materialData.getAdDescription();
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getAdPatternType() {
        return 0;
    }

    @Override
    public List<String> getImageList() {
        return materialData.getAdImages();
    }

    /**
     * For example, images [a, b] return a, while an empty or null list returns null.
     */
    @Override
    public String getImageUrl() {
        List<String> imageList = getImageList();
        if (imageList != null && imageList.size() > 0) {
            return imageList.get(0);
        }
        return null;
    }

    @Override
    public int getDataSource() {
        // The data source reported is the exposure handler's position field.
        return exposureHandler.position;
    }

    @Override
    public STTAdExtras getAdExtras() {
        return AdExtrasBuilder.of(this.adRequest).putMaterialId();
    }

    /**
     * loaded is set only by onLoadCompleted. showRequested latches the first showAdView call,
     * adExposed is set by a valid exposure, and supportShowAdView is chosen anew by each bind.
     */
    volatile boolean loaded = false;
    private volatile boolean showRequested = false;
    private boolean adExposed = false;
    private boolean supportShowAdView = false;

    @Override
    public View bindAdData(BindParameter sttBindParameters, STTAdDataListener sttAdDataListener) {
        return null;
    }

    /**
     * A show happens at most once through this path, and only when the last bind enabled
     * showAdView support.
     */
    @Override
    public boolean showAdView() {
        Logger.infoFormatted("JDTNAD", "sav ssav = %s,sac = %s, aeed = %s", supportShowAdView, showRequested, adExposed);
        if (!supportShowAdView) {
            return false;
        }
        // Only the first call gets past here; later calls return false.
        if (showRequested) {
            return false;
        }
        showRequested = true;
        // If the exposure has not arrived yet, the latched showRequested makes
        // nativeAdBecomeVisible call showAd later. For example, a call made before visibility
        // returns false, and then the visibility callback fires showAd.
        if (adExposed) {
            showAd();
            return true;
        }
        return false;
    }

    /**
     * This is the wrapper around the caller's view that showAd and the draw listener re-render.
     */
    private TouchGestureHandler adContainer;
    View closeView;
    /**
     * This flag keeps exposure from being built and reported more than once for this object.
     */
    private boolean becomeVisibleHandled = false;
    /**
     * Each applyRenderer call replaces this, and click handling reads the current value.
     */
    AdAdapter2 renderer;
    private STTNativeAdListener nativeAdListener;

    private View bindViewInternal(View adContainer, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams lpAdLogo, List<View> clickableViews, View closeView, STTNativeAdListener nativeAdListener, boolean showAdView) {
        logBindDetails(adRequest, adContainer, lpAdLogo, clickableViews, closeView, nativeAdListener, this, getBoundActivity());
        Logger.debugFormatted("JDTNAD", "bind-sp1");
        // A missing layout defaults to MATCH_PARENT width and WRAP_CONTENT height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-1, -2);
        }
        this.supportShowAdView = showAdView;
        this.nativeAdListener = nativeAdListener;
        this.closeView = closeView;
        ViewGroup parent = (ViewGroup) adContainer.getParent(); //NOSONAR
        boolean parentExists = parent != null;
        // A view from an earlier bind is recognised either as the wrapper itself or as the
        // wrapper's child, so rebinding never nests a second wrapper.
        boolean wrapped = adContainer instanceof TouchGestureHandler
                || parentExists && parent instanceof TouchGestureHandler;
        if (wrapped) {
            Logger.debug("JDTNAD", "JDBDV CCV AVL");
            // reuse the existing wrapper: the view itself or the parent it is already wrapped in
            this.adContainer = adContainer instanceof TouchGestureHandler
                    ? (TouchGestureHandler) adContainer : (TouchGestureHandler) parent;
        } else {
            Logger.debug("JDTNAD", "JDBDV CCV AVL2");
            // A view that is not wrapped is moved into a fresh wrapper at match-parent width and
            // wrap-content height. If it had a parent, the wrapper is added there with lp. A view
            // without a parent is wrapped but left unattached.
            this.adContainer = new TouchGestureHandler(adContainer.getContext());
            if (parentExists) {
                parent.removeView(adContainer);
            }
            this.adContainer.addView(adContainer, -1, -2);
            if (parentExists) {
                parent.addView(this.adContainer, lp);
            }
        }
        Logger.debug("JDTNAD", "EXPED = " + exposureHandler.exposeTime + " , TILE = " + getTitle());
        // ready is reset on every bind, and the draw listener is installed so that draws after a
        // valid exposure re-apply the renderer.
        this.adContainer.ready = false;
        this.adContainer.setDrawListener(drawListener);
        // The activity is resolved from the request plus the bound activity. If none is found,
        // registration only logs and returns, so no visibility or click callbacks arrive.
        Activity activity = SdkManager.resolveActivity(this.adRequest.request, getBoundActivity());
        registerAdInteraction(activity, this.adContainer, clickableViews, this.closeView, this.nativeAdListener);
        // The first apply passes true for loadPlaceHolder; later applies from showAd and the draw
        // listener pass false.
        applyRenderer(this.adContainer, true);
        this.adContainer.bindRequest(this.adRequest);
        addPreDrawLog(adRequest, this.adContainer, this);
        // The wrapper is returned rather than the caller's view, so the wrapper is what must sit
        // in the hierarchy.
        return this.adContainer;
    }

    DrawListener drawListener = new DrawListener() {
        @Override
        public void onDrawn() {
            // Nothing happens until a valid exposure sets adExposed; after that, each draw
            // re-applies the renderer without the placeholder.
            if (adContainer != null && adExposed) {
                Logger.debug("JDTNAD", "drwcb etr!");
                applyRenderer(adContainer, false);
            }
        }
    };

    private void registerAdInteraction(Activity activity, ViewGroup
            container, List<View> clickableViews, View closeView, STTNativeAdListener nativeAdListener) {
        if (activity == null) {
            Logger.debug("JDTNAD", "ACNNOTFDND");
            return;
        }
        List<View> closeViews = new ArrayList<>();
        // The list always holds exactly one entry, the close view, which is null for overloads
        // that take none.
        closeViews.add(closeView);
        nativeAd.registerNativeView(activity, container, clickableViews, closeViews, new JadNativeAdInteractionListener() {
            @Override
            public void nativeAdBecomeVisible(JadNativeAd ad) {
                Logger.debugFormatted("JDTNAD", "nativeAdBecomeVisible(%s),TD = %s", becomeVisibleHandled, Thread.currentThread().getId());
                // Only the first visibility callback proceeds; later ones return at once.
                if (becomeVisibleHandled) {
                    return;
                }
                becomeVisibleHandled = true;
                AdEventReporter.Result result = exposureHandler.buildExposure();
                // An empty result reports nothing and leaves adExposed false.
                if (result.isEmpty()) {
                    return;
                }
                ((EventBuilder) result.value).report();
                // The event is reported whether or not it is valid, but only a valid exposure
                // marks the ad exposed and can show it.
                if (result.valid) {
                    adExposed = true;
                    Logger.debug("JDTNAD", "SAC = " + showRequested + " , SSAV = " + supportShowAdView);
                    // Two cases lead to showAd: a pending showAdView call, or a bind that did not
                    // enable showAdView support.
                    if (showRequested) {
                        showAd();
                    }
                    if (!supportShowAdView) {
                        showAd();
                    }
                }
            }

            @Override
            public void nativeAdDidClick(JadNativeAd ad, View view) {
                Logger.debugFormatted("JDTNAD", "nativeAdDidClick");
                // The click event is built from the renderer of the latest applyRenderer call.
                AdEventReporter.Result result = exposureHandler.buildClick(renderer);
                if (result.isEmpty()) {
                    return;
                }
                // The renderer is forwarded before reporting. onADClicked fires only for a valid
                // click and only if the last bind supplied a listener.
                AdViewCache.forwardView(renderer);
                ((EventBuilder) result.value).report();
                if (result.valid && nativeAdListener != null) {
                    nativeAdListener.onADClicked();
                }
            }

            // Close callbacks are ignored.
            @Override
            public void nativeAdDidClose(JadNativeAd ad, View view) {
            }

        });
    }

    private void showAd() {
        STTAdDataListener nativeAdListener = this.nativeAdListener;
        // This needs both a listener and a wrapper, which only a prior bind provides. It then
        // fires onADExposed and re-renders without the placeholder.
        if (nativeAdListener != null && adContainer != null) {
            nativeAdListener.onADExposed();
            applyRenderer(adContainer, false);
        }
    }

    private void applyRenderer(View adContainer, boolean loadPlaceHolder) {
        // The method stops once recycled, because recycle() nulls adRequest, which is dereferenced
        // on the next line.
        if (isRecycled()) {
            Logger.debug("JDTNAD", "apply abort, reason recycled");
            return;
        }
        Activity activity = SdkManager.resolveActivity(adRequest.request, getBoundActivity());
        if (activity == null) {
            Logger.debug("JDTNAD", "apply abort, reason activity not found");
            return;
        }
        // attach returns the AdState that drives this render, and a new AdRenderContext is built
        // around it each time.
        final AdState viewState = exposureHandler.attach(activity, adContainer, loadPlaceHolder);
        this.renderer = new AdRenderContext(adContainer, this, viewState, closeView, exposureHandler.activity);
        // Every extra kept from bindView is appended to the new renderer before its state handles
        // the event.
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Logger.debugFormatted("JDTNAD", "apd k = %s,v = %s", key, value);
            this.renderer.append(key, value);
        }
        // Every shown caller passes this same field as adContainer.
        renderer.setContainer(this.adContainer);
        viewState.handleEvent(this.renderer, loadPlaceHolder);
    }

    /**
     * The exposure id doubles as the slot id reported by AdRenderContext.
     */
    public String getDefault() {
        return exposureHandler.exposureId;
    }

    @Override
    public boolean recycle() {
        Logger.debugFormatted("JDTNAD", "recycle(%s)", getTitle());
        // nativeAd, materialData and exposureHandler stay referenced, so getTitle still works in
        // later log lines. The method returns false in every case.
        super.recycle();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (renderer != null) {
            renderer.recycle();
            renderer = null;
        }

        if (this.adRequest != null) {
            this.adRequest = null;
        }
        if (closeView != null) {
            closeView = null;
        }
        if (this.activityRef != null) {
            this.activityRef = null;
        }
        return false;
    }

    @Override
    public void onLoadCompleted() {
        STTAdLoadListener loadListener = getLoadListener();
        Logger.debugFormatted("JDTNAD", "onLoadCompleted(%s,%s)", getTitle(), loadListener != null);
        // loaded is set before notifying, so the listener already sees isLoaded true.
        loaded = true;
        // getLoadListener substitutes EMPTY, so no null check is needed.
        loadListener.onLoadCompleted();
    }

    @Override
    public void onLoadError(STTAdError sttAdError) {
        // Errors leave loaded unchanged and are forwarded as given.
        STTAdLoadListener loadListener = getLoadListener();
        Logger.debugFormatted("JDTNAD", "onLoadCompleted(%s,%s,%s)", getTitle(), sttAdError.getCode(), sttAdError.getMessage());
        loadListener.onLoadError(sttAdError);
    }

    private void addPreDrawLog(final AdResponse adRequest, final View adContainer, final STTNativeAdData nativeAdData) {
        // Both log helpers do nothing unless logging is enabled in SdkConfig.
        if (SdkConfig.getInstance().logEnabled) {
            adContainer.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            AdLogWriter.write(buildLogJson(adRequest, nativeAdData, "bindVWAft").toString());
                            // The listener removes itself on the first pre-draw, so only one
                            // post-bind snapshot is written; returning true lets the draw go
                            // ahead.
                            adContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        }
    }

    private void logBindDetails(final AdResponse adRequest, View adContainer, FrameLayout.LayoutParams lpAdLogo, List<View> clickableViews, View closeView, STTNativeAdListener nativeAdListener, final STTNativeAdData nativeAdData, Activity from) {
        if (SdkConfig.getInstance().logEnabled) {
            JSONObject jsonObject = buildLogJson(adRequest, nativeAdData, "bindVWBef");
            try {
                if (adContainer != null) {
                    jsonObject.put("cltvw", adContainer.getClass().getName());
                    jsonObject.put("cltvwParent", adContainer.getParent() == null ? "null" : adContainer.getParent().toString());
                    jsonObject.put("cltvwVisibility", adContainer.getVisibility() == View.VISIBLE ? "VISIBLE" : "NO VISIBLE");
                    jsonObject.put("cltvwAlpha", adContainer.getAlpha());
                    String tag = adContainer.getTag() == null ? "null" : adContainer.getTag().toString();
                    jsonObject.put("cltvwTag", tag);
                    boolean attachToWindow = false;
                    // isAttachedToWindow needs API 19 or later; older releases treat a non-null
                    // window token as attached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        attachToWindow = adContainer.isAttachedToWindow();
                    } else {
                        attachToWindow = adContainer.getWindowToken() != null;
                    }
                    jsonObject.put("cltvwAttach2Window", attachToWindow);
                    jsonObject.put("cltvwSize", "width=" + adContainer.getWidth() + ",height=" + adContainer.getHeight());
                } else {
                    jsonObject.put("cltvw", "null");
                }
                jsonObject.put("adlogoLayoutParams", lpAdLogo == null ? "null" : "w = " + lpAdLogo.width + " , h = " + lpAdLogo.height);
                jsonObject.put("clsView", closeView == null ? "null" : closeView.getClass().getName());
                jsonObject.put("clientClickableViews", clickableViews.size());
                if (from != null) {
                    jsonObject.put("isFinishing", from.isFinishing());
                    jsonObject.put("window", from.getWindow());
                } else {
                    jsonObject.put("attachTarget", "not found");
                }
                Activity activity = adRequest.request.activity;
                jsonObject.put("reqActivity", activity == null ? "null" : activity.getClass().getSimpleName());
                Context context = adRequest.request.context;
                jsonObject.put("reqContext", context == null ? "null" : context.getClass().getSimpleName());
                jsonObject.put("nativeAdListener", nativeAdListener != null ? nativeAdListener.toString() : "null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdLogWriter.write(jsonObject.toString());
        }
    }

    /**
     * Collects the fields shared by both log records, including the three show flags; act tells
     * the before-bind record from the after-bind one.
     */
    private JSONObject buildLogJson(AdResponse adRequest, STTNativeAdData nativeAdData, String act) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", adRequest.request.codeId);
            jsonObject.put("title", nativeAdData.getTitle());
            jsonObject.put("desc", nativeAdData.getDesc());
            jsonObject.put("isVideoAd", nativeAdData.isVideoAd());
            jsonObject.put("isAppAd", nativeAdData.isAppAd());
            jsonObject.put("showAdCalled", showRequested);
            jsonObject.put("adExposed", adExposed);
            jsonObject.put("supportShowAdView", supportShowAdView);
            jsonObject.put("sourceRaw", nativeAdData.getDataSource());
            jsonObject.put("sourceName", "GDT");
            jsonObject.put("isRecycled", nativeAdData.isRecycled());
            jsonObject.put("act", act);
            jsonObject.put("aty", "bindView");
            jsonObject.put("msge", adRequest.request.codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
