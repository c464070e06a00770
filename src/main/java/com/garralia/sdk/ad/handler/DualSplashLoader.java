/*
 * Each load builds a fresh loader, arms an optional timer on the main thread, and then starts the
 * request through AdDispatcher. The dispatcher's hooks doLoad, handleEvent and onError feed the
 * outcome into one shared gate, the AtomicBoolean settled. Whichever path flips it first delivers
 * its outcome: the timeout, the first sp_loaded, the first error event, or onError. The others
 * return silently. After a timeout, timedOut also makes handleEvent drop every later event,
 * including show and click.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.splash.STTSplashAdExtListener;
import com.garralia.sdk.interfaces.splash.STTSplashAdListener;
import com.garralia.sdk.interfaces.splash.STTSplashAdListenerAdapter;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.service.AdEvents;
import com.garralia.sdk.thread.ThreadPool;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads a splash ad and passes its events on to the splash listener. The request's
 * {@code timeoutMs} bounds the wait: if neither an ad nor an error has come by then, the listener
 * gets error {@link #TIMEOUT_CODE} at once and whatever comes later is dropped, so the app can go
 * on. Only one outcome (loaded, error or timeout) ever reaches the listener.
 */
public final class DualSplashLoader extends AdDispatcher {
    /**
     * The error code the listener receives on timeout, together with the message set in onTimeout.
     */
    public static final int TIMEOUT_CODE = -3;

    private final AtomicBoolean settled = new AtomicBoolean(false);
    /**
     * Volatile so that a write made by the timer on the main thread is seen by handleEvent on any
     * thread.
     */
    private volatile boolean timedOut = false;
    /**
     * Starts as NO_OP, so handleEvent has a listener to call even before doLoad stores the real
     * one.
     */
    private volatile STTSplashAdListener splashListener = NO_OP;

    private DualSplashLoader(AdRequest request) {
        super(request);
    }

    public static boolean load(AdRequest request, final STTSplashAdListener listener) {
        final DualSplashLoader loader = new DualSplashLoader(request);
        // A timeoutMs of 0 or less arms no timer, and the wait then has no bound.
        if (request.timeoutMs > 0) {
            ThreadPool.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    // The timer holds the caller's listener rather than splashListener, so a
                    // timeout is reported even when doLoad never ran.
                    loader.onTimeout(listener);
                }
            }, request.timeoutMs);
        }
        // The timer stays armed whatever request returns. If the request has already failed
        // through onError, settled keeps the timeout from reporting a second outcome.
        return loader.request(listener);
    }

    final void onTimeout(STTSplashAdListener listener) {
        // The gate is claimed atomically. If a load or an error won first, the timeout does
        // nothing, and timedOut stays false so later events still pass.
        if (settled.getAndSet(true)) {
            return;
        }
        timedOut = true;
        Logger.debug("DUALSPL", "timeout after " + request.timeoutMs + " ms");
        if (listener != null) {
            listener.onAdError(new STTAdError(TIMEOUT_CODE, "广告加载超时!"));
        }
    }

    @Override
    protected EventParams getAdType() {
        // Adds the three splash-only events that handleEvent recognises to the default event set.
        return AdEvents.AdProviderFactory.createDefault().add("sp_loaded").add("ad_tick").add("skip");
    }

    @Override
    protected void doLoad(AdHandler loader, AdResponse response, STTAdListener listener) throws STTException {
        // Stores the listener chosen by selectListener, with NO_OP as the fallback, before the
        // loader is handed the response.
        splashListener = selectListener(listener, NO_OP);
        loader.handle(response);
    }

    @Override
    protected boolean handleEvent(String event, AdResponse response, Object data) {
        STTSplashAdListener l = splashListener;
        // Checked first, so after a timeout even show, click and dismiss are swallowed while the
        // event still counts as handled.
        if (timedOut) {
            return true;
        }
        if ("sp_loaded".equals(event)) {
            // A second sp_loaded, or one that arrives after an error, is dropped.
            if (settled.getAndSet(true)) {
                return true;
            }
            // A plain STTSplashAdListener has no load callback, so a load win reaches it silently.
            // When the data is not a controller, STTAdController.EMPTY is passed instead.
            if (l instanceof STTSplashAdExtListener) {
                STTAdController controller = data instanceof STTAdController ? (STTAdController) data : STTAdController.EMPTY;
                ((STTSplashAdExtListener) l).onAdLoaded(controller);
            }
        } else if ("error".equals(event)) {
            if (!settled.getAndSet(true)) {
                // Only the first error is reported. It passes the carried STTAdError, or
                // STTAdError.DEFAULT when the data is of another type.
                l.onAdError(data instanceof STTAdError ? (STTAdError) data : STTAdError.DEFAULT);
            }
        } else if ("show".equals(event)) {
            // Show, exposure, click and dismiss are not gated by settled: they are not outcomes
            // and may arrive any number of times.
            l.onAdShow();
        } else if ("exposure".equals(event)) {
            l.onAdExposure();
        } else if ("click".equals(event)) {
            l.onAdClicked();
        } else if ("dismiss".equals(event)) {
            l.onAdDismissed();
        } else if ("ad_tick".equals(event)) {
            // A tick needs a Long payload; a tick with any other data is dropped.
            if (l instanceof STTSplashAdExtListener && data instanceof Long) {
                ((STTSplashAdExtListener) l).onAdTick((Long) data);
            }
        } else if ("skip".equals(event)) {
            if (l instanceof STTSplashAdExtListener) {
                ((STTSplashAdExtListener) l).onAdSkip();
            }
        }
        // Every event is reported as handled, including unknown ones.
        return true;
    }

    @Override
    protected void onError(STTAdError adError, STTAdListener listener) {
        // Shares the gate with the timeout and with error events, so a dispatcher error after a
        // timeout or a load is not reported.
        if (settled.getAndSet(true)) {
            return;
        }
        // Only splash listeners are told; any other listener type receives nothing.
        if (listener instanceof STTSplashAdListener) {
            ((STTSplashAdListener) listener).onAdError(adError);
        }
    }

    @Override
    protected boolean isAsync() {
        return false;
    }

    /**
     * Stands in when the splash was loaded without a listener.
     */
    static final STTSplashAdListener NO_OP = new STTSplashAdListenerAdapter();
}
