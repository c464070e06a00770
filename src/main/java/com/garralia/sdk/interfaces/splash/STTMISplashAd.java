/*
 * Loads splash ads for several code ids at once and hands the caller a single controller,
 * preferring the first code id. load() starts an STTSplashAd for every code id in parallel. Each
 * one has an STTSplashAdExtListenerImpl subclass that counts failures and decides which load
 * reaches the caller. The first load to finish is reported. If it is not the first code id, the
 * caller gets a wrapper controller that briefly defers showing, so a late first code id can take
 * over. adController and fristAdController are shared by all these callbacks and read by show().
 */
package com.garralia.sdk.interfaces.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdExtras;
import com.garralia.sdk.interfaces.common.STTBasicAd;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * MI开屏
 */
public class STTMISplashAd extends STTBasicAd {
    static final String TAG = "STTMISplashAd";
    static final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * Code id behind the controller currently in adController; it is updated when the first code
     * id loads late.
     */
    private String loadedCodeId = "";
    private String[] codeIds;
    private STTSplashAdListener splashAdListener;
    private View skipContainer;
    private FrameLayout.LayoutParams skipContainerLayoutParams;
    private int timeoutMs = 0;
    /**
     * One request per code id, in the same order as codeIds, so recycle() can release all of them.
     */
    private STTSplashAd[] sttSplashAds;
    /**
     * Controller used by show(). It holds the first controller reported to the caller and is
     * replaced by the first code id's own controller if that one loads afterwards.
     */
    private STTAdController adController;
    /**
     * Set only when the first code id's ad loads; the wrapper controller checks it after its
     * delay.
     */
    private STTAdController fristAdController;

    public STTMISplashAd(String[] codeIds, STTSplashAdListener splashAdListener) {
        this(codeIds, DEFAULT_TIMEOUT_MS, splashAdListener);
    }

    public STTMISplashAd(String[] codeIds, int timeoutMs, STTSplashAdListener splashAdListener) {
        this(codeIds, timeoutMs, splashAdListener, null, null);
    }

    public STTMISplashAd(String[] codeIds, STTSplashAdListener splashAdListener, View skipContainer, FrameLayout.LayoutParams skipContainerLayoutParams) {
        this(codeIds, DEFAULT_TIMEOUT_MS, splashAdListener, skipContainer, skipContainerLayoutParams);
    }

    public STTMISplashAd(String[] codeIds, int timeoutMs, STTSplashAdListener splashAdListener, View skipContainer, FrameLayout.LayoutParams skipContainerLayoutParams) {
        this.codeIds = codeIds;
        this.timeoutMs = timeoutMs;
        this.splashAdListener = splashAdListener;
        this.skipContainer = skipContainer;
        this.skipContainerLayoutParams = skipContainerLayoutParams;
    }

    @Override
    public boolean isRecycled() {
        return super.isRecycled();
    }


    public void load(final Activity activity) {
        // A null or empty array starts nothing, and no callback is ever sent.
        if (null != codeIds && codeIds.length > 0) {
            final int codeIdLen = codeIds.length;
            final String firstCodeId = codeIds[0];
            sttSplashAds = new STTSplashAd[codeIdLen];
            // Failure counter shared by all the per-code-id listeners created in this load() call.
            final AtomicInteger errorCount = new AtomicInteger(0);
            for (int i = 0; i < codeIds.length; i++) {
                final String codeId = codeIds[i];
                final String logTag = "index = " + i + " , load codeid = " + codeId;
                STTSplashAd ad = new STTSplashAd(codeId, timeoutMs, new STTSplashAdExtListenerImpl(i, codeId, splashAdListener) {
                    @Override
                    public void onAdError(STTAdError error) {
                        // only report once every code id has failed
                        if (errorCount.get() >= (codeIdLen - 1)) {
                            super.onAdError(new STTAdError(1, "无广告!"));
                        } else {
                            errorCount.incrementAndGet();
                        }
                    }


                    @Override
                    public void onAdLoaded(STTAdController adController, int index, String codeId) {
                        String tag = "";
                        // Null means nothing has reached the caller yet, so this is the winning
                        // load.
                        if (null == STTMISplashAd.this.adController) {
                            tag = "codeid = " + codeId + " loaded, cb2client";
                            STTMISplashAd.this.loadedCodeId = codeId;
                            // A code id other than the first won the race, so the caller gets a
                            // wrapper rather than the raw controller.
                            if (!codeId.equals(firstCodeId)) {
                                final long start = System.currentTimeMillis();
                                // gives the first code id a short grace period to take over the show
                                STTAdController adController1 = new STTAdController() {
                                    @Override
                                    public boolean show(Activity activity) {
                                        return false;
                                    }

                                    @Override
                                    public boolean show() {
                                        return false;
                                    }

                                    @Override
                                    public STTAdExtras getAdExtras() {
                                        return null;
                                    }

                                    @Override
                                    public boolean show(final ViewGroup viewGroup) {
                                        // Example: if show is called 120 ms after this load, diff
                                        // is 120 and the show is posted 300 ms later on the main
                                        // thread. If it is called at 450 ms, the captured
                                        // controller is shown at once.
                                        long diff = System.currentTimeMillis() - start;
                                        String tag = "show diff = " + diff;
                                        if (diff < 300) {
                                            ThreadPool.postDelayedOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // By then the first code id may have loaded. Its
                                                    // controller is preferred; otherwise the controller
                                                    // captured from this load is used.
                                                    if (null != fristAdController) {
                                                        fristAdController.show(viewGroup);
                                                    } else {
                                                        adController.show(viewGroup);
                                                    }

                                                }
                                            }, 300);
                                            // Reports success before the delayed show has actually
                                            // run.
                                            return true;
                                        }
                                        return adController.show(viewGroup);
                                    }
                                };
                                STTMISplashAd.this.adController = adController1;
                                super.onAdLoaded(adController1, index, codeId);
                            } else {
                                // The first code id won outright, so its own controller goes
                                // straight to the caller.
                                fristAdController = adController;
                                STTMISplashAd.this.adController = adController;
                                super.onAdLoaded(adController, index, codeId);
                            }
                        } else {
                            tag = "other codeid = " + codeId + " loaded";
                            // A later load is ignored unless it belongs to the first code id. That
                            // controller then replaces the one show() uses, and the caller is not
                            // notified again.
                            if (codeId.equals(firstCodeId)) {
                                STTMISplashAd.this.loadedCodeId = codeId;
                                fristAdController = adController;
                                STTMISplashAd.this.adController = adController;
                            }
                        }

                    }
                }, skipContainer, skipContainerLayoutParams);
                sttSplashAds[i] = ad;
                ad.setDownloadConfirmListener(sttDownloadConfirmListener);
                ad.load(activity);
            }
        }

    }

    @Override
    public boolean recycle() {
        // Releases each per-code-id request created by load(); if load() never ran, the array is
        // null and only the base class recycles.
        if (null != sttSplashAds && sttSplashAds.length > 0) {
            for (int i = 0; i < sttSplashAds.length; i++) {
                sttSplashAds[i].recycle();
            }
        }
        return super.recycle();
    }

    public boolean show(ViewGroup viewGroup) {
        // Uses whichever controller adController holds at call time, which may be the wrapper. A
        // missing controller or a false result sends a code 39 error to the caller's listener.
        if (null != adController && adController != STTAdController.EMPTY) {
            String tag = "codeid = " + loadedCodeId + " show";
            boolean rlt = adController.show(viewGroup);
            if (rlt) {
                return true;
            }
        }
        splashAdListener.onAdError(new STTAdError(39, "展示失败"));
        return false;
    }
}
