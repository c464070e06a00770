/*
 * Wraps a GDT NativeUnifiedADData as the SDK's STTNativeAdData, serving its text and image fields
 * and running the bind, exposure and click cycle. Every bindView overload and bindAdData ends in
 * bindAdView. That method wraps the client view in a NativeAdContainer inside a
 * TouchGestureHandler, gives the inner container to the GDT SDK through bindNativeAdToView, and
 * calls applyView to attach an AdState and a GdtRecyclableAdHolder from adTracker. GDT callbacks
 * report through adTracker before reaching the client's STTNativeAdListener. Exposure is delivered
 * at once, or held until showAdView when the binding supports it. When SdkConfig logging is on,
 * JSON diagnostics are written before and after binding.
 */
package com.garralia.sdk.gdt.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.builder.EventBuilder;
import com.garralia.sdk.debug.AdLogWriter;
import com.garralia.sdk.helper.AdHelper;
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
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListenerExt;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdMediaListener;
import com.garralia.sdk.download.confirm.ExposureReporter;
import com.garralia.sdk.view.ad.AdEventReporter;
import com.garralia.sdk.view.ad.AdExtrasBuilder;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.TouchGestureHandler;
import com.garralia.sdk.ad.container.AdViewCache;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通的native ad的适配器
 */
public class GdtNativeAd extends GdtNativeMediaAdDataAdapter implements STTAdLoadListener, STTNativeAdData {

    /**
     * Outer TouchGestureHandler produced by the latest bindAdView and returned to the caller.
     * notifyExposed does nothing while it is null.
     */
    private TouchGestureHandler adContainer;

    @Override
    public void bindActivity(Activity activity) {
        // Held weakly so the ad does not keep the Activity alive. getActivity then yields null,
        // and applyView falls back to SdkManager.resolveActivity.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public View bindAdData(BindParameter bindParameters, final STTAdDataListener listener) {
        // Adapts the STTAdDataListener to an STTNativeAdListener by forwarding click, exposure and
        // error. It goes through the close-view overload, so supportShowAdView is false and the
        // BindParameter params are not copied into extraParams.
        return bindView(bindParameters.getView(), bindParameters.getAdViewLayoutParams(),
                bindParameters.getAdlogoLayoutParams(), bindParameters.getClickableViews(),
                bindParameters.getClose(), new STTNativeAdListener() {

                    @Override
                    public void onADClicked() {
                        listener.onADClicked();
                    }

                    @Override
                    public void onADExposed() {
                        listener.onADExposed();
                    }

                    @Override
                    public void onAdError(STTAdError adError) {
                        listener.onAdError(adError);
                    }
                });
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adlogoLayoutParams,
                         List<View> clickableViews, STTNativeAdListener nativeAdListener) {
        // No close view and supportShowAdView false, so exposure reaches the listener as soon as
        // GDT reports it as valid.
        return bindAdView(view, adViewLayoutParams, adlogoLayoutParams, clickableViews, null, nativeAdListener, false);
    }

    @Override
    public STTAdExtras getAdExtras() {
        return AdExtrasBuilder.of(adRequest).putMaterialId();
    }

    @Override
    public int getAdPatternType() {
        return nativeAdData.getAdPatternType();
    }

    @Override
    public int getDataSource() {
        // Taken from adTracker.position, not from the GDT data.
        return adTracker.position;
    }

    @Override
    public String getDesc() {
        return nativeAdData.getDesc();
    }

    @Override
    public String getIconUrl() {
        return nativeAdData.getIconUrl();
    }

    @Override
    public List<String> getImageList() {
        return nativeAdData.getImgList();
    }

    @Override
    public String getImageUrl() {
        return nativeAdData.getImgUrl();
    }

    @Override
    public String getTitle() {
        return nativeAdData.getTitle();
    }

    @Override
    public boolean isAppAd() {
        return nativeAdData.isAppAd();
    }

    /**
     * Written only by onLoadCompleted and read by isLoaded and load. It is volatile so a write
     * made in a loader callback is visible on other threads.
     */
    volatile boolean loaded = false;

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean load(STTAdLoadListener listener) {

        Logger.debugFormatted("GDTSTTNAD", "load(%s,%s)", getTitle(), this.isLoaded());

        // A null listener is rejected with false and nothing is loaded.
        if (listener == null) {
            return false;
        }
        // Only a video ad that is not loaded yet starts an asynchronous load, and true means the
        // result will arrive later. EMPTY is not stored, because getLoadListener already falls
        // back to EMPTY. The reference is weak, so a caller that keeps no reference to its
        // listener gets its callbacks sent to EMPTY.
        if (isVideoAd() && !isLoaded()) {
            if (listener != STTAdLoadListener.EMPTY) {
                this.loadListenerRef = new WeakReference<>(listener);
            }
            VideoAdLoader.load(this.nativeAdData, this);
            Logger.debug("GDTSTTNAD", "pladvi aer = " + isLoaded());
            return true;
        }
        // A non-video or already loaded ad completes synchronously and returns false.
        listener.onLoadCompleted();
        return false;
    }

    @Override
    public void onLoadCompleted() {
        // getLoadListener returns EMPTY in place of null, so the call below always has a target.
        STTAdLoadListener listener = getLoadListener();
        Logger.debugFormatted("GDTSTTNAD", "onLoadCompleted(%s,%s)", getTitle(), listener == null ? false : true);
        // Set before notifying so the listener already sees isLoaded() as true.
        this.loaded = true;
        listener.onLoadCompleted();
    }

    @Override
    public void onLoadError(STTAdError adError) {
        STTAdLoadListener listener = getLoadListener();
        Logger.debugFormatted("GDTSTTNAD", "onLoadCompleted(%s,%s,%s)", getTitle(), adError.getCode(), adError.getMessage());
        // loaded stays false, so a later load call starts the video load again.
        listener.onLoadError(adError);
    }

    @Override
    public boolean recycle() {

        Logger.debugFormatted("GDTSTTNAD", "recycle(%s)", getTitle());

        // The superclass is recycled first, then the GDT data is destroyed.
        super.recycle();
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
        // Clearing these flags means the next binding starts with no pending exposure and a fresh
        // one-shot showAdView.
        adExposed = false;
        showAdCalled = false;
        supportShowAdView = false;

        // The holder is recycled and dropped; the next applyView builds a new one.
        if (adViewController != null) {
            adViewController.recycle();
            adViewController = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }
        if (closeView != null) {
            closeView = null;
        }
        if (activityRef != null) {
            activityRef = null;
        }
        return false;
    }

    @Override
    public void resume() {
        nativeAdData.resume();
    }

    @Override
    public boolean showAdView() {

        Logger.debugFormatted("GDTSTTNAD", "SAV SSAV = %s,SAC = %s, AEED = %s",
                this.supportShowAdView, this.showAdCalled, this.adExposed);

        // Used only when the binding was made with supportShowAdView true, and it works once: a
        // second call returns false. If GDT already reported exposure, the listener is notified
        // now and true is returned. Otherwise it returns false, and onADExposed delivers later
        // because showAdCalled is now set.
        if (!this.supportShowAdView) {
            return false;
        }
        if (this.showAdCalled) {
            return false;
        }
        this.showAdCalled = true;
        if (adExposed) {
            notifyExposed();
            return true;
        }
        return false;
    }

    /**
     * Needs both a listener and a container from a binding. After forwarding exposure it runs
     * applyView again with exposed=false, which replaces the holder made at bind time.
     */
    private void notifyExposed() {
        // 通知外部曝光
        if (this.nativeAdListener != null && this.adContainer != null) {
            this.nativeAdListener.onADExposed();
            applyView(this.adContainer, false);
        }
    }

    /**
     * Returns EMPTY both when no load was started and when the weakly held listener has been
     * collected.
     */
    private STTAdLoadListener getLoadListener() {
        if (this.loadListenerRef == null) {
            return STTAdLoadListener.EMPTY;
        }
        STTAdLoadListener listener = this.loadListenerRef.get();
        if (listener == null) {
            return STTAdLoadListener.EMPTY;
        } else {
            return listener;
        }
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adlogoLayoutParams, List<View> clickableViews, STTNativeAdListener nativeAdListener, Map<String, String> params) {
        // Non-null params replace extraParams entirely, while null keeps the entries from an
        // earlier binding. They are copied into the holder in applyView.
        if (params != null) {
            this.extraParams.clear();
            this.extraParams.putAll(params);
        }
        return this.bindAdView(view, adViewLayoutParams, adlogoLayoutParams, clickableViews, null, nativeAdListener, true);
    }

    public final Activity getActivity() {
        if (this.activityRef != null) {
            return this.activityRef.get();
        }
        return null;
    }

    /**
     * Shared by all bind paths. It reuses wrappers left in the view tree by earlier bindings
     * rather than nesting new ones, and returns the outer TouchGestureHandler.
     */
    private View bindAdView(View sdkport, ViewGroup.LayoutParams adViewLayoutParams,
                            FrameLayout.LayoutParams adlogoLayoutParams, List<View> clickableViews, View closeView,
                            STTNativeAdListener nativeAdListener, boolean supportShowAdView) {

        // Logged before any null check, so a null view still appears in the diagnostics.
        reportBeforeBind(this.adRequest, sdkport, adlogoLayoutParams, clickableViews, closeView, nativeAdListener, this, getActivity());

        Logger.debugFormatted("GDTSTTNAD", "bind-sp1");
        // The default is MATCH_PARENT by WRAP_CONTENT. It is used only when a new handler is
        // inserted into the original parent.
        if (adViewLayoutParams == null) {
            adViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A null view returns null and leaves the listener, close view and flags from any earlier
        // binding unchanged.
        if (sdkport == null) {
            return null;
        }
        // Stored before wrapping because onADExposed, showAdView and notifyExposed read these
        // fields.
        this.supportShowAdView = supportShowAdView;
        // 第三方广告事件监听器
        this.nativeAdListener = nativeAdListener;
        this.closeView = closeView;

        Logger.infoFormatted("GDTSTTNAD", "spshow = %s,cv = %s", supportShowAdView, closeView == null ? "" : closeView);

        View updateport = sdkport;
        // The parent is read before any view is moved so the wrapper can be put back in the same
        // parent.
        ViewGroup parentViewGroup = (ViewGroup) sdkport.getParent();
        NativeAdContainer adContainer = null;
        // The caller passed back a handler from an earlier bind. It is reused, and its inner
        // NativeAdContainer is found by containerTag.
        if (sdkport instanceof TouchGestureHandler) {
            Logger.debug("GDTSTTNAD", "GDTBDV CCV AVL");
            this.adContainer = (TouchGestureHandler) sdkport;
            adContainer = this.adContainer.findViewWithTag(this.containerTag);
        } else {
            Logger.debug("GDTSTTNAD", "GDTBDV CCV AVL2");
            // An existing NativeAdContainer around the view is reused
            if (parentViewGroup != null && parentViewGroup instanceof NativeAdContainer) {
                // Steps up one level so the existing NativeAdContainer is handled in place of the
                // client view.
                updateport = parentViewGroup;
                parentViewGroup = (ViewGroup) updateport.getParent();
            }

            // A TouchGestureHandler parent means this view was wrapped by an earlier bind, so that
            // handler is reused and the tree is left as it is.
            boolean hasParentTouchAdContainer = false;
            if (parentViewGroup != null) {
                hasParentTouchAdContainer = parentViewGroup instanceof TouchGestureHandler ? true : false;
            }
            if (parentViewGroup != null) {
                Logger.debug("GDTSTTNAD", "GDTBDV CCV HPART");
            }
            if (hasParentTouchAdContainer) {
                Logger.debug("GDTSTTNAD", "gdtbDV CCV HPART AVl");
                this.adContainer = (TouchGestureHandler) parentViewGroup;
            } else {
                this.adContainer = new TouchGestureHandler(sdkport.getContext());
            }

            // An existing NativeAdContainer is moved into the new handler only when the handler is
            // new. It is tagged so a later bind on the handler can find it.
            if (updateport instanceof NativeAdContainer) {
                Logger.debug("GDTSTTNAD", "GDTBSP1 = " + hasParentTouchAdContainer);
                if (!hasParentTouchAdContainer) {
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(updateport);
                    }
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT for width and height.
                    this.adContainer.addView(updateport, -1, -2);
                }
                updateport.setTag(this.containerTag);

                adContainer = (NativeAdContainer) updateport;
            } else {
                // A plain view is detached and rebuilt as handler, then NativeAdContainer, then
                // the view.
                Logger.debug("GDTSTTNAD", "GDTBSP2");
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(updateport);
                }
                adContainer = new NativeAdContainer(sdkport.getContext());
                adContainer.setTag(this.containerTag);
                this.adContainer.addView(adContainer, -1, -2);
                adContainer.addView(updateport, -1, - 2);
            }
            // Puts the new handler where the view was removed. With no parent, the handler is only
            // returned, and the caller has to add it.
            if (parentViewGroup != null && !hasParentTouchAdContainer) {
                parentViewGroup.addView(this.adContainer, adViewLayoutParams);
            }

        }

        String message = "epedtme = " + this.adTracker.exposeTime + " , tle = " + this.getTitle();

        // Marks the handler under VALUE_ID_ADCONTAINER with AdHelper.CONTAINER_TAG and resets
        // ready before tracking is attached.
        this.adContainer.setTag(STTNativeAdData.VALUE_ID_ADCONTAINER, AdHelper.CONTAINER_TAG);
        this.adContainer.ready = false;

        // Order matters here: GDT is bound to the inner container, tracking is then attached to
        // the outer handler, the post-bind log is scheduled, and resolveIntercept receives the
        // request last.
        this.bindNativeAdToView(adlogoLayoutParams, clickableViews, nativeAdListener, sdkport.getContext(), adContainer);

        applyView(this.adContainer, true);
        reportAfterBind(this.adRequest, adContainer, this);
        this.adContainer.resolveIntercept(this.adRequest);

        Logger.debugFormatted("GDTSTTNAD", "bind-sp2");
        return this.adContainer;

    }

    private void logReport(AdResponse adRequest, STTNativeAdData adData, String sttAct) {

        JSONObject data = buildReport(adRequest, adData, sttAct);
        AdLogWriter.write(data.toString());
    }

    @Override
    public View bindView(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adlogoLayoutParams, List<View> clickableViews, View closeView, STTNativeAdListener nativeAdListener) {
        // Keeps the close view but uses supportShowAdView false, and leaves extraParams unchanged.
        return this.bindAdView(view, adViewLayoutParams, adlogoLayoutParams, clickableViews,
                closeView, nativeAdListener, false);
    }

    @Override
    public View bindView(BindParameter bindParameters) {

        final View view = bindParameters.getView();
        ViewGroup.LayoutParams adViewLayoutParams = bindParameters.getAdViewLayoutParams();
        FrameLayout.LayoutParams adlogoLayoutParams = bindParameters.getAdlogoLayoutParams();
        List<View> clickableViews = bindParameters.getClickableViews();
        View closeView = bindParameters.getClose();
        STTNativeAdListener nativeAdListener = bindParameters.getNativeAdListener();
        Map<String, String> params = bindParameters.getParams();

        // Same as the params overload: non-null params replace extraParams, null keeps them. This
        // path supports showAdView.
        if (params != null) {
            this.extraParams.clear();
            this.extraParams.putAll(params);
        }
        return this.bindAdView(view, adViewLayoutParams, adlogoLayoutParams, clickableViews,
                closeView, nativeAdListener, true);
    }

    /**
     * Copied into every new holder in applyView. A binding that supplies params replaces these
     * entries rather than merging with them.
     */
    private final HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Set only by showAdView and cleared by recycle.
     */
    private volatile boolean showAdCalled = false;
    AdResponse adRequest;
    NativeUnifiedADData nativeAdData;
    WeakReference<Activity> activityRef;
    volatile WeakReference<STTAdLoadListener> loadListenerRef;
    private STTNativeAdListener nativeAdListener;
    /**
     * Set when GDT exposure is reported as valid, and cleared by recycle.
     */
    private boolean adExposed = false;
    private boolean supportShowAdView = false;

    /**
     * Tag placed on the NativeAdContainer so a rebinding on the returned handler finds it with
     * findViewWithTag.
     */
    private String containerTag = "GDT_ADCONTAINER";

    AdAdapter2 adViewController;
    /**
     * Created once per ad and kept across recycle. It supplies exposure and click events, the
     * exposure id and the resolved activity.
     */
    final AdEventReporter adTracker;

    public GdtNativeAd(NativeUnifiedADData nativeAdData, AdResponse adRequest) {
        super(nativeAdData, adRequest);
        this.nativeAdData = nativeAdData;
        this.adRequest = adRequest;
        // 100 is passed through to AdEventReporter unchanged.
        this.adTracker = new AdEventReporter(adRequest, this, 100);
    }

    private void applyView(View view, boolean exposed) {

        // Stops after recycle, so late exposure callbacks attach no tracking.
        if (this.isRecycled()) {
            Logger.debug("GDTSTTNAD", "aply art rson rycd");
            return;
        }

        Activity activity = getActivity();
        // Falls back to the request's activity through SdkManager when the bound Activity is gone
        // or was never set. With neither one, no holder is created.
        activity = SdkManager.resolveActivity(adRequest.request, activity);

        if (activity == null) {
            Logger.debug("GDTSTTNAD", "aply abort rs act not found");
            return;
        }
        AdState adState = this.adTracker.attach(activity, view, exposed);

        // A new holder is built on every call, with the close view and the activity that adTracker
        // resolved.
        this.adViewController = new GdtRecyclableAdHolder(view, this, adState, this.closeView, this.adTracker.activity);

        // Extra parameters from the binding are passed to the holder before the event is handled,
        // so it sees them on the first event.
        for (Map.Entry<String, String> entry : this.extraParams.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            Logger.debugFormatted("GDTSTTNAD", "apd k = %s,v = %s", k, v);
            this.adViewController.append(k, v);
        }
        this.adViewController.setContainer(this.adContainer);
        // bindAdView passes exposed=true and notifyExposed passes false.
        adState.handleEvent(this.adViewController, exposed);
    }

    View closeView;

    /**
     * 绑定view到广点通的sdk中去以响应测量
     */
    final void bindNativeAdToView(FrameLayout.LayoutParams adlogoLayoutParams, List<View> clickableViews,
                                  STTNativeAdListener nativeAdListener, Context context, NativeAdContainer sdkContainer) {

        // Registers the inner container and clickable views with GDT for measuring and clicks. The
        // event listener is set after this.
        nativeAdData.bindAdToView(context, sdkContainer,
                adlogoLayoutParams, clickableViews);

        final STTNativeAdListener listener = nativeAdListener;
        nativeAdData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADClicked() {
                Logger.debugFormatted("GDTSTTNAD", "onADClicked(%s)", getTitle());

                // With no click event nothing is reported and the client is not told. Otherwise
                // the request is evicted from AdViewCache, the event is reported, and the client
                // is notified only if the result is valid.
                AdEventReporter.Result<EventBuilder> result = adTracker.buildClick(adViewController);
                if (result.isEmpty()) {
                    Logger.debug("GDTSTTNAD", "adresnull");
                    return;
                }
                AdViewCache.evictRequest(adViewController.getRequest().request);
                result.value.report();
                if (result.valid) {
                    listener.onADClicked();
                }
            }

            /**
             * 广告加载错误时回调该接口，回调onADError时，广告无法进行活动
             */
            @Override
            public void onADError(AdError adError) {
                Logger.debugFormatted("GDTSTTNAD", "onADError(%s,%s,%s)", getTitle(),
                        adError.getErrorCode(), adError.getErrorMsg());
                // The GDT code and message are wrapped in an STTAdError. The error event carries
                // the exposure id, and the same error goes to the client.
                STTAdError error = new STTAdError(adError.getErrorCode(), adError.getErrorMsg());
                AdEventReporter tracker = adTracker;
                EventBuilder builder = EventBuilder.ofErrorRequest(error, "error", tracker.adRequest).appendText("expsid", tracker.exposureId);
                AdEventReporter.Result<EventBuilder> result = new AdEventReporter.Result<>(builder, true);
                if (result.isEmpty()) {
                    Logger.debug("GDTSTTNAD", "onADError etr adres aderor = " + adError);
                    return;
                }
                result.value.report();
                if (result.valid) {
                    listener.onAdError(error);
                }
            }

            @Override
            public void onADExposed() {
                Logger.debugFormatted("GDTSTTNAD", "onADExposed(%s)", getTitle());
                // With no exposure event nothing happens, and adExposed stays false.
                AdEventReporter.Result<EventBuilder> result = adTracker.buildExposure();
                if (result.isEmpty()) {
                    Logger.debug("GDTSTTNAD", "adrespnull");
                    return;
                }

                // 曝光处理
                ExposureReporter reporter = new ExposureReporter();
                // Binds the ExposureReporter confirm listener to this request and GDT data before
                // the exposure is reported.
                reporter.bindConfirmListener(adRequest, nativeAdData);

                result.value.report();
                if (result.valid) {
                    // Three cases. supportShowAdView false: notify now. True and showAdView
                    // already called: notify now. True and not yet called: wait, and showAdView
                    // later sees adExposed and notifies.
                    adExposed = true;
                    Logger.debug("GDTSTTNAD", "sac = " + showAdCalled + " , ssav = " + supportShowAdView);
                    if (showAdCalled) {
                        // showAdView was already called, so the exposure is delivered now
                        notifyExposed();
                    }
                    if (!supportShowAdView) {
                        notifyExposed();
                    }
                }
            }

            @Override
            public void onADStatusChanged() {
                // Only STTNativeAdListenerExt clients receive status changes. Progress is also
                // sent when the status equals 4.
                if (listener instanceof STTNativeAdListenerExt) {
                    ((STTNativeAdListenerExt) listener).onADStatusChanged(nativeAdData.getAppStatus());
                    if (nativeAdData.getAppStatus() == 4) {
                        ((STTNativeAdListenerExt) listener).onLoadApkProgress(nativeAdData.getProgress());
                    }
                }
            }

        });

    }

    private void reportBeforeBind(AdResponse request, View sdkport, FrameLayout.LayoutParams adlogoLayoutParams,
                                  List<View> clickableViews, View closeView, STTNativeAdListener nativeAdListener,
                                  STTNativeAdData nativeData, Activity activity) {

        // Diagnostics only: nothing is built unless SdkConfig logging is on.
        Boolean logEnabled = SdkConfig.getInstance().logEnabled;
        if (!logEnabled) {
            return;
        }

        JSONObject data = buildReport(request, nativeData, "bindVWBef");

        try {
            if (sdkport != null) {
                data.put("cltvw", sdkport.getClass().getName());
                // Parent, visibility, alpha, tag, attachment and size record the state of the
                // client view at bind time, before any wrapping.
                data.put("cltvwParent", sdkport.getParent() == null ? "null" : sdkport.getParent().toString());
                data.put("cltvwVisibility", sdkport.getVisibility() == View.VISIBLE ? "VISIBLE" : "NO VISIBLE");
                data.put("cltvwAlpha", sdkport.getAlpha());
                data.put("cltvwTag", sdkport.getTag() != null ? sdkport.getTag().toString() : "null");

                // isAttachedToWindow exists from API 19. Older versions use a non-null window
                // token as the attachment test.
                if (Build.VERSION.SDK_INT >= 19) {
                    data.put("cltvwAttach2Window", sdkport.isAttachedToWindow());
                } else {
                    data.put("cltvwAttach2Window", sdkport.getWindowToken() != null);
                }
                data.put("cltvwSize", "width=" + sdkport.getWidth() + ",height=" + sdkport.getHeight());
            } else {
                data.put("cltvw", "null");
            }
            data.put("adlogoLayoutParams", adlogoLayoutParams == null ? "null" :
                    "w = " + adlogoLayoutParams.width + " , h = " + adlogoLayoutParams.height);
            data.put("clsView", closeView == null ? "null" : closeView.getClass().getName());
            data.put("clientClickableViews", clickableViews.size());
            // A null activity is recorded as not found, the same case in which applyView later
            // gives up.
            if (activity != null) {
                data.put("isFinishing", activity.isFinishing());
                data.put("window", activity.getWindow());
            } else {
                data.put("attachTarget", "not found");
            }
            // The activity and context from the request are recorded by simple class name.
            Activity act = request.request.activity;
            data.put("reqActivity", act == null ? "null" : act.getClass().getSimpleName());
            Context cc = request.request.context;
            data.put("reqContext", cc == null ? "null" : cc.getClass().getSimpleName());
            data.put("nativeAdListener", nativeAdListener != null ? nativeAdListener.toString() : "null");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdLogWriter.write(data.toString());
    }

    private void reportAfterBind(AdResponse request, View sdkport, STTNativeAdData nativeData) {
        // Also gated on logging. The listener goes on the inner NativeAdContainer returned by the
        // bind.
        Boolean logEnabled = SdkConfig.getInstance().logEnabled;
        if (!logEnabled) {
            return;
        }
        // Report once, right before the container is first drawn
        sdkport.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                logReport(request, nativeData, "bindVWAft");
                // Removes itself so the report is written once, at the first pre-draw. Returning
                // true lets that frame draw.
                sdkport.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Holds the flags as they are at call time, with the stage label under "act". If a put throws
     * JSONException, the trace is printed and the partly filled object is returned.
     */
    private JSONObject buildReport(AdResponse request, STTNativeAdData nativeData, String attachTime) {
        JSONObject data = new JSONObject();
        try {
            data.put("cid", request.request.codeId);
            data.put("title", nativeData.getTitle());
            data.put("desc", nativeData.getDesc());
            data.put("isVideoAd", nativeData.isVideoAd());
            data.put("isAppAd", nativeData.isAppAd());
            data.put("showAdCalled", showAdCalled);
            data.put("adExposed", adExposed);
            data.put("supportShowAdView", supportShowAdView);
            data.put("sourceRaw", nativeData.getDataSource());
            data.put("sourceName", "GDT");
            data.put("isRecycled", nativeData.isRecycled());

            data.put("act", attachTime);
            data.put("aty", "bindView");
            data.put("msge", request.request.codeId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected final void renderMediaView(STTMediaAdView videoAdView,
                                        STTNativeAdMediaListener sttNativeAdMediaListener, STTVideoConfig sttVideoOption) {
        // The superclass renders the media view first. When logging is on, the "bindMIDVWAft"
        // stage is then written.
        super.renderMediaView(videoAdView, sttNativeAdMediaListener, sttVideoOption);
        // 此时绑定事件也要记录
        Boolean logEnabled = SdkConfig.getInstance().logEnabled;
        if (logEnabled) {
            this.logReport(this.adRequest, this, "bindMIDVWAft");
        }
    }

}
