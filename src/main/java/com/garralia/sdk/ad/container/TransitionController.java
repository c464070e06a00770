/*
 * Routes an ad slot event to one of two outcomes. handleEvent records the slot and its response in
 * the request and snapshot fields, caches the slot's view and then calls handleTransition.
 * handleTransition either registers a lifecycle listener that resets and recycles this controller
 * once the slot's activity resumes, or schedules runDeferredRender to bind the slot to the current
 * page view. handleEvent must run first, because the later steps and recycle read request and
 * snapshot. recycle restores the passing handlers and evicts the slot's cached view and request.
 */
package com.garralia.sdk.ad.container;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.click.AdEventHandler;
import com.garralia.sdk.ad.click.RequestHandler;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.debug2.DebugOverlayBinder;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTExceptionHandler;
import com.garralia.sdk.view.ad2.AbstractAdView;
import com.garralia.sdk.view.ad2.AdSlot2;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.ad.lifecycle.LifecycleDispatcher;

import java.util.List;

public class TransitionController extends AbstractRecyclable implements AdState {
    /**
     * Slot from the most recent handleEvent; null until then, and read later by the lifecycle
     * listener and by recycle.
     */
    protected AdSlot2 request;
    /**
     * Null until setLoadState accepts a handler; recycle sets it to RequestHandler.passing.
     */
    RequestHandler loadState;
    AbstractAdView pageView;
    AdEventHandler visibility;

    /**
     * Installs a default TransitionStrategy; setStrategy is final, so subclasses can replace the
     * strategy but not how it is stored.
     */
    public TransitionController() {
        setStrategy(new TransitionStrategy());
    }

    protected TransitionStrategy strategy;

    public final void setStrategy(TransitionStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Returns false here, so handleTransition's wait-for-resume branch runs only in subclasses
     * that override this.
     */
    public boolean isReady() {
        return false;
    }

    // Waits until the slot's activity resumes, then resets and recycles this controller.
    protected void awaitActivityReady() {
        Logger.debug("DSTCOOMSTE", "OSTLLED ETR");
        LifecycleDispatcher.addListener(new LifecycleDispatcher.ActivityEventHandler() {
            @Override
            public void handleActivity(LifecycleDispatcher.LifecycleAccessor accessor, Activity activity) throws STTException {
                // Events from other activities are ignored: the resolved core of the slot's
                // activity must be the same object as that of the resumed activity.
                if(accessor.isResumed() && request != null && request.getActivity() != null
                        && SdkManager.getNativeCore().resolve(request.getActivity()) == SdkManager.getNativeCore().resolve(activity))
                {
                    Logger.debug("DSTCOOMSTE", "OSTLLED UCGISTER");
                    reset();
                    recycle();
                    // Removing the listener here makes it act on only one matching resume; reset
                    // and recycle run before it is removed.
                    LifecycleDispatcher.removeListener(this);

                }
            }
        });
    }


    /**
     * Caches the slot's view and adds the slot to CacheManager only when isResid is false, then
     * clears AdViewCache.
     */
    public void showPage(AdSlot2 request, boolean isResid) {
        AdViewCache.cacheView(request);
        if(!isResid)
            CacheManager.getInstance().add(request);
        AdViewCache.clear();
    }

    protected AdResponse snapshot;

    @Override
    public final boolean handleEvent(AdSlot2 request, boolean isResid) {
        if(request == null)
            return false;
        if(request.getRequest() == null)
            return false;
        this.request = request;
        snapshot = request.getRequest();
        Activity activity = request.getActivity();
        if(SdkManager.getNativeCore().resolve(activity) == null)
            return false;

        // Read before showPage runs, so the result reflects the view state before caching.
        boolean active = isActive();

        AdHelper.hasView(request);

        request.getTagString();

        showPage(request, isResid);
        return handleTransition(!isResid, active);
    }


    /**
     * The resume-wait branch is checked first. Whenever hasPageView is true, the second branch
     * runs whatever hasDateView is. Otherwise the method logs and returns false.
     */
    public boolean handleTransition(boolean hasDateView, boolean hasPageView) {
        if(hasDateView && !hasPageView && AdHelper.hasView(request) && isReady())
        {
            awaitActivityReady();
            return true;
        }
        else if (hasPageView) {

            AbstractAdView old = getView();

            runDeferredRender(request, old, snapshot);
            return true;
        }
        else
            Logger.debug("DSTCOOMSTE", "TISTLLOURCT NOTIN");
        return false;
    }

    // Binds the slot and response to the page view after a short delay on the main thread.
    public boolean runDeferredRender(final AdSlot2 request, final AbstractAdView pageView,
                                     final AdResponse adResponse) {
        try {
            ThreadPool.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The slot may have been recycled during the delay, in which case nothing
                        // is bound.
                        if (request.isRecycled())
                            return;
                        request.getSplashString();
                    Bounds areBounds = pageView.getViewRect(request);
                    Bounds bounds1 = pageView.getTargetRect(request);
                    List<Bounds> childRects = pageView.getChildRects(request);
                    // Layout bounds are measured and logged only when SdkConfig logging is
                    // enabled.
                    if (SdkConfig.getInstance().logEnabled)
                    {
                        LayoutQuery pageQuery = LayoutQuery.wrap(pageView);
                        Bounds pageBounds = pageQuery.getBounds();
                        LayoutQuery slotQuery = LayoutQuery.wrap(request.getView());
                        Bounds visibleBounds = slotQuery.getVisibleBounds();
                        Bounds slotBounds = slotQuery.getBounds();
                        Logger.debug("DSTCOOMSTE", "FRLRCT" + " = " + pageBounds);
                        Logger.debug("DSTCOOMSTE", "GRHI" + " = " + visibleBounds);
                        Logger.debug("DSTCOOMSTE", "GETGALILEECT" + " = " + slotBounds);
                    }
                    areBounds.width();
                    areBounds.height();

                    if (bounds1 != null) {
                        bounds1.width();
                        bounds1.height();
                    }
                    // The slot and response are set before viewBounds and the overlay, and
                    // onTransitionEnd is called last, after all binding is done.
                    pageView.setAdSlot(request);

                    pageView.setAdResponse(adResponse);

                    pageView.eventContext.viewBounds = areBounds;
                    // An existing debug view is removed first, so repeated renders leave a single
                    // overlay.
                    if (SdkConfig.getInstance().logEnabled) {
                        View debugView = pageView.findDebugView();
                        if (debugView != null)
                        {
                            pageView.removeView(debugView);
                        }
                        new DebugOverlayBinder();
                        DebugOverlayBinder.attachOverlay(pageView, areBounds, bounds1, childRects,
                                adResponse);

                    }
                    onTransitionEnd(request, pageView, adResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        STTExceptionHandler.handleException(15, e);
                    }
                }
            }, 500L);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null and THROWING are ignored, and the previous handler stays in place.
     */
    public final void setVisibility(AdEventHandler handler) {
        if (handler != null && handler != AdEventHandler.THROWING) {
            this.visibility = handler;
        }
    }

    /**
     * An accepted handler is not stored directly; it is wrapped through RequestHandler.factory.
     */
    public final void setLoadState(RequestHandler state) {
        if(state != null && state != RequestHandler.throwing)
        {
            this.loadState = RequestHandler.factory.create(state);
        }
    }

    /**
     * Hook called at the end of each deferred render; it does nothing here.
     */
    public void onTransitionEnd(AdSlot2 slot, AbstractAdView view, AdResponse response) {

    }

    /**
     * True only when getView is non-null, and getView returns null in this class.
     */
    @Override
    public boolean isActive() {
        return getView() != null;
    }

    @Override
    public AbstractAdView getView() {
        return null;
    }

    @Override
    public void reset() {

    }

    /**
     * Returns true only when a slot was recorded. In that case it also recycles the slot's cached
     * view and evicts the AdRequest held by the snapshot, if there is one.
     */
    @Override
    public boolean recycle()
    {
        super.recycle();
        pageView = null;
        this.loadState = RequestHandler.passing;
        this.visibility = AdEventHandler.PASSING;
        if(request != null)
        {
            Logger.debug("DSTCOOMSTE", "RYCLENER");
            AdViewCache.recycleView(request);
            if(snapshot != null)
            {
                AdRequest adQuest = snapshot.request;
                if(adQuest != null)
                    AdViewCache.evictRequest(adQuest);
            }
            return true;
        }
        return false;
    }

}
