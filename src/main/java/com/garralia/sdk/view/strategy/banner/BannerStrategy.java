package com.garralia.sdk.view.strategy.banner;

import android.app.Activity;

import com.garralia.sdk.service.AdEvents;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.click.AdGate;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.base.util.ActivityUtils;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.dl.STTDownloadConfirmListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTExceptionHandler;
import com.garralia.sdk.view.ad.BaseAdController;
import com.garralia.sdk.download.confirm.ExposureReporter;
import com.garralia.sdk.view.interaction.AdSession;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.AdStrategy;
import com.garralia.sdk.view.interaction.Session;
import com.garralia.sdk.view.ad2.TouchGestureHandler;
import com.garralia.sdk.ad.container.AdViewCache;
import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.container.LayoutQuery;
import com.garralia.sdk.ui.view.MirrorView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Banner handler. It builds the banner view on the main thread and turns its callbacks into events
 * on the bus.
 */
public final class BannerStrategy extends BaseAdController {

	/**
	 * Written inside the main-thread runnable and read from the banner callbacks and from recycle;
	 * volatile makes the latest value visible across threads.
	 */
	volatile UnifiedBannerView bannerView;

	private AtomicInteger loadCount = new AtomicInteger(0);

	/**
	 * Random id used until an exposure replaces it with the session's slot id. Click events carry
	 * whatever value is current.
	 */
	String expSessionId = UUID.randomUUID().toString();

	TouchGestureHandler container;

	AdSession adSession;

	@Override
	public final boolean recycle() {
		super.recycle();
		Logger.debug("GTBNRHDLMPL", "RC");
		// The null check means a second recycle leaves the view alone.
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
		// Set to the shared empty session rather than to null.
		adSession = (AdSession) Session.EMPTY;
		return true;
	}

	@Override
	public final EventParams createLoader() {
		EventParams params = AdEvents.AdProviderFactory.createFor(AdEvents.BANNER);
		return params;
	}

	@Override
	public final void doLoad(final AdResponse adResponse, AdSlot adSlot) throws STTException {
		// The banner is created and attached on the main thread. Failures in there are handled
		// with code 17 and never reach the caller of doLoad.
		ThreadPool.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				try {
					Logger.debug("GTBNRHDLMPL", "lodnner enter");
					AdRequest adRequest = adResponse.request;
					final Activity activity = adRequest.activity;
					// The container must be a TouchGestureHandler. Any other type throws
					// ClassCastException, which the catch below handles.
					container = (TouchGestureHandler) adRequest.container;
					container.bindAdResponse(adResponse);
					// Marked not ready before the new banner starts loading.
					container.ready = false;
					Logger.debug("GTBNRHDLMPL", "straegootayout = " + container);
					int refreshInterval = adConfig.refreshInterval;
					bannerView = new UnifiedBannerView(activity, strategy.posId, strategy.adSize, new UnifiedBannerADListener() {
						@Override
						public void onADClicked() {
							Logger.debug("GTBNRHDLMPL", "onADClicked  recle = " + isRecycled + ", id = " + expSessionId);
							// The click event's cc is 1 when AdGate allows it for the current
							// session, else 0.
							boolean combinedAllowed = AdGate.isCombinedAllowed(adSession);
							if (!isRecycled()) {
								AdViewCache.forwardView(adSession);
							}
							EventCenter.post(Event.obtain("click", adResponse).putString("expsid", expSessionId).putInt("cc", combinedAllowed ? 1 : 0));
						}

						@Override
						public void onADCloseOverlay() {
							Logger.debug("GTBNRHDLMPL", "onADCloseOverlay");
						}

						@Override
						public void onADClosed() {
							Logger.debug("GTBNRHDLMPL", "onADClosed");
							EventCenter.post(Event.obtain("dismiss", adResponse));
						}

						@Override
						public void onADExposure() {
							Logger.debug("GTBNRHDLMPL", "onADExposure recld = " + isRecycled + ", eid = " + expSessionId);
							new ExposureReporter().report(adResponse, bannerView);
							if (!isRecycled()) {
								AdState adState = AdStrategy.getInstance().createState(adResponse);
								Bounds bounds = LayoutQuery.wrap(bannerView).getBounds();
								// 30dp square at the top-right corner of the banner
								int size = ActivityUtils.dpToPx(SdkManager.getAppContext(), 30.0);
								// The square spans right-size..right and top..top+size. With size
								// 90px, right 1080 and top 200 it is (990, 200, 1080, 290).
								bounds = Bounds.create(bounds.right - size, bounds.top, bounds.right, bounds.top + size);
								MirrorView mirrorView = new MirrorView(MirrorView.ViewState.create(bounds));
								Logger.debug("GTBNRHDLMPL", "mvw = " + mirrorView.getWidth() + " , mvwh = " + mirrorView.getHeight() + " , iswn = " + mirrorView.isShown());
								adSession = new AdSession(adResponse, activity, container, mirrorView, adState);
								adSession.setContainer(container);
								adState.handleEvent(adSession, false);
							}
							// Once a session exists the exposure id becomes its slot id, so later
							// clicks report the same id.
							if (adSession != null) {
								expSessionId = adSession.getSlotId();
							}
							Logger.debug("GTBNRHDLMPL", "onADExposure later e_id = " + expSessionId);
							EventCenter.post(Event.obtain("exposure", adResponse).putString("expsid", expSessionId));
							ServiceRegistry.getService(AdRecordStore.class).markDisplayed(adResponse);
						}

						@Override
						public void onADLeftApplication() {
							Logger.debug("GTBNRHDLMPL", "onADLeftApplication");
						}

						@Override
						public void onADOpenOverlay() {
							Logger.debug("GTBNRHDLMPL", "onADOpenOverlay");
						}

						@Override
						public void onADReceive() {
							Logger.debug("GTBNRHDLMPL", "onADReceive");
							// Reported on receive as well as on exposure.
							new ExposureReporter().report(adResponse, bannerView);
							EventCenter.post(Event.obtain("show", adResponse));
						}

						@Override
						public void onNoAD(AdError adError) {
							Logger.debug("GTBNRHDLMPL", "onNoAD, msg = " + adError.getErrorMsg());
							STTAdError error = new STTAdError(adError.getErrorCode(), adError.getErrorMsg());
							EventCenter.post(Event.obtainWithExtras("error", adResponse, error));
						}
					});
					// Reported at once only when the request has a real download-confirm listener,
					// not the EMPTY placeholder.
					if (adResponse.request.getDownloadConfirmListener() != STTDownloadConfirmListener.EMPTY) {
						new ExposureReporter().report(adResponse, bannerView);
					}
					// The banner is attached before refresh is set and loading starts.
					container.addView(bannerView);
					bannerView.setRefresh(refreshInterval);
					bannerView.loadAD();
				} catch (Exception e) {
					e.printStackTrace();
					STTExceptionHandler.handleException(17, e);
				}
			}
		});
	}

}
