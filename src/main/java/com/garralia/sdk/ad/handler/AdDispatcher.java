/*
 * Drives one ad request through to listener callbacks for a subclass ad format. request() rejects
 * recycled requests, stores the listener, and posts a RequestTask to the background and a
 * PreloadTask to the cached pool. RequestTask either replays a pending response or asks
 * AdInfoProvider to verify, and passes the result to handleResponse. If the record store's rank is
 * anything but RANK_11, handleResponse reports an error on the main thread instead of loading.
 * Otherwise handleAdResponse binds the loader, subscribes to the subclass's events and runs doLoad
 * on the main thread. Later events pass through handleRequest's filters before handleEvent, and
 * recycle() undoes the subscription and the loader.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ad.click.AdGate;
import com.garralia.sdk.ad.click.AdInfoProvider;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.click.AdViewProvider;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.model.AdSourceRank;
import com.garralia.sdk.ads.factory.RequestHandler;
import com.garralia.sdk.ads.factory.RetryPolicy;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.event.builder.EventBuilder;
import com.garralia.sdk.helper.TagStore;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.STTBaseListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTExceptionHandler;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.service.AdErrorMapper;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.thread.ThreadPool;

import java.lang.ref.WeakReference;

/**
 * 广告加载管理的基类
 */
public abstract class AdDispatcher extends RequestHandler {

    /**
     * Event set returned by getAdType() at load time; it is kept so recycle() can unsubscribe the
     * same object, and it is then set to null.
     */
    protected volatile EventParams adType;
    /**
     * Loader created for the current response in handleAdResponse; recycle() recycles it and puts
     * AdHandler.LOGGING in its place instead of null.
     */
    protected volatile com.garralia.sdk.ads.factory.AdHandler loader;
    /**
     * Listener from the constructor or the latest request() call; handleResponse reads it for
     * interception errors.
     */
    protected volatile STTAdListener listener;

    public AdDispatcher(AdRequest request) {
        super(request);
    }

    /**
     * True only when the request's load state is not RetryPolicy.EMPTY and that policy accepts the
     * response; callers then skip the error callback or event.
     */
    static boolean canRetry(AdResponse response) {
        RetryPolicy policy = response.request.getLoadState();
        if (policy != RetryPolicy.EMPTY && policy.shouldRetry(response)) {
            Logger.debug("BASDISTAG", "onhdle rty suces");
            return true;
        }
        return false;
    }

    /**
     * 接收广告结果
     * @param response 包含广告返回结果
     * @param urlListener 广告回调
     */
    public final void handleResponse(final AdResponse response, STTAdListener urlListener) {
        Logger.debug("BASDISTAG", "DISSUCERESP ETR");
        try {
            AdRecordStore store = ServiceRegistry.getService(AdRecordStore.class);
            // Looked up before any loading; this rank decides whether the response may reach a
            // loader.
            final AdSourceRank g1 = store.getRecord(response);
            boolean interceptResponse = false;
            if (g1 != AdSourceRank.RANK_11) {//记录状态不为 RANK_11 时拦截此次响应
                Logger.debug("BASDISTAG", "ierceptresp etr");
                interceptResponse = true;
                // The rank is saved back for this response before the error task is posted.
                store.saveRecord(response, g1);
                // Snapshot of the field, so the posted task uses the listener current at
                // interception time even if recycle() swaps it later.
                final STTAdListener adListener = listener;
                ThreadPool.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Only an STTBaseListener can take the error, so for other listeners
                        // neither a report nor a callback happens.
                        if (!(adListener instanceof STTBaseListener)) return;
                        STTAdError e = AdErrorMapper.getInstance().getError(-2);
                        // Reason code is the rank's own code, or -9 when no rank was recorded.
                        int reason = (g1 == null) ? -9 : g1.code;
                        // RANK_3, RANK_4 and RANK_5 are not reported as error events; any other
                        // rank, including null, is reported.
                        boolean report = !(AdSourceRank.RANK_5 == g1 || AdSourceRank.RANK_4 == g1 || AdSourceRank.RANK_3 == g1);
                        if (response != null) {
                            if (report) {
                                EventBuilder.ofErrorRequest(e, "error", response).
                                        withInt("aty", response.request.adType.code).
                                        withInt("rsn", reason).
                                        report();
                            }
                            // When the retry policy accepts the response, the error callback is
                            // skipped.
                            if (!canRetry(response)) {
                                ((STTBaseListener) adListener).onAdError(e);
                                return;
                            }
                        } else if (report) {
                            // Without a response there is no retry check and no error callback;
                            // only the report is sent.
                            EventBuilder.ofError(e, "error").withInt("rsn", reason).report();
                        }
                    }
                });
            }
            // Returns before handleAdResponse so an intercepted response never reaches a loader;
            // its error is delivered later on the main thread.
            if (interceptResponse) {
                Logger.debugFormatted("BASDISTAG", "INCEPTED RESP");
                return;
            }
            handleAdResponse(response, urlListener);
        } catch (Exception e) {
            e.printStackTrace();
            // An STTException keeps its own code; any other exception maps to -10000 with its
            // message.
            if (e instanceof STTException) {
                STTException se = (STTException) e;
                STTAdError converted = new STTAdError(se.getCode(), e.getMessage());
                notifyError(response.request, converted, urlListener, response);
            } else {
                STTAdError converted = new STTAdError(-10000, e.getMessage());
                notifyError(response.request, converted, urlListener, response);
            }
        }
    }

    @Override
    public boolean recycle() {
        // Parent cleanup runs first; each held resource is then released only if it is present.
        super.recycle();

        // Unsubscribes the same object that handleAdResponse subscribed.
        if (null != adType) {
            EventCenter.unsubscribe(adType, this);
            adType = null;
        }
        if (null != loader) {
            loader.recycle();
            loader = com.garralia.sdk.ads.factory.AdHandler.LOGGING;
        }
        if (null != listener) {
            // Replaced only when one was set, so a listener that was null stays null.
            listener = STTAdListener.EMPTY;
        }
        return true;
    }

    /**
     * The listener set here is replaced by the next request() call.
     */
    public AdDispatcher(AdRequest request, STTAdListener listener) {
        super(request);
        this.listener = listener;
    }

    /**
     * 广告请求接口
     *
     * @param urlListener 广告回调
     */
    public final boolean request(STTAdListener urlListener) {
        Logger.debugFormatted("BASDISTAG", "DISREQ-SP1");
        boolean intercept = false;
        AdRequest request = this.request;
        // A recycled request is rejected at once: error 20002 goes through reportError on the main
        // thread and false is returned without posting any task.
        if (request.isRecycled()) {
            STTAdError e = new STTAdError(20002, "\u8bf7\u6c42\u65e0\u6548,\u8d44\u6e90\u5df2\u88ab\u91ca\u653e");
            reportError(request, e, urlListener);
            intercept = true;
        }
        if (intercept) {
            Logger.info("BASDISTAG", "inter adreq");
            return false;
        }
        // Stored before the tasks start, so handleResponse can use it for interception errors.
        this.listener = urlListener;
        // The request itself runs on a background thread, while PreloadTask runs on the cached
        // pool and queues its work on the serial executor.
        ThreadPool.postToBackground(new RequestTask(request, urlListener));
        ThreadPool.executeCached(new PreloadTask(request));
        TagStore.logStackTrace(request, "req_sck");
        Logger.debugFormatted("BASDISTAG", "DISREQ-SP2");
        return true;
    }

    @Override
    public final boolean handleRequest(String event, AdResponse response, Object data, Event e) {

        // Errors that the retry policy accepts are consumed here (true) before the subclass sees
        // them.
        if ("error".equals(event) && null != response && canRetry(response)) {
            return true;
        }

        try {
            // For clicks on non-splash ads, the click is consumed without calling handleEvent when
            // the event's cc value is 0 (default 1) or the response has a fatal error code.
            if ("click".equals(event) && null != response && null != response.request && AdType.SPLASH != response.request.adType) {
                int cc = e.getInt("cc", 1);
                boolean g1 = AdGate.isErrorCodeFatal(response);
                Logger.infoFormatted("BASDISTAG", "C2C = %s,FR = %s", cc, g1);
                if (cc == 0 || g1) return true;
            }
            // Exposures are dropped in the same way when AdGate flags the response, with no splash
            // exclusion.
            if ("exposure".equals(event)) {
                boolean g1 = AdGate.isErrorCodeFatal(response);
                Logger.infoFormatted("BASDISTAG", "FR = %s", g1);
                if (g1) return true;
            }
            return handleEvent(event, response, data);
        } catch (Exception e1) {
            e1.printStackTrace();
            STTExceptionHandler.handleException(6, e1);
            return false;
        }
    }

    /**
     * Event set this dispatcher subscribes to; when it returns null, no subscription is made.
     */
    protected abstract EventParams getAdType();

    /**
     * Format-specific load step; performLoad always runs it on the main thread and turns an
     * STTException into an error callback.
     */
    protected abstract void doLoad(com.garralia.sdk.ads.factory.AdHandler loader, AdResponse response, STTAdListener listener) throws STTException;

    /**
     * Any STTException thrown by doLoad is caught inside the posted task and routed to
     * reportError.
     */
    final void performLoad(final com.garralia.sdk.ads.factory.AdHandler handler, final AdResponse response, final STTAdListener listener) throws STTException {
        ThreadPool.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AdDispatcher.this.doLoad(handler, response, listener);//执行doload
                } catch (STTException e1) {
                    e1.printStackTrace();
                    STTAdError e2 = new STTAdError(e1.getCode(), e1.getMessage());
                    reportError(response.request, e2, listener);
                }
            }
        });
    }

    /**
     * Called by handleRequest only for events that passed the retry and click/exposure filters;
     * its result is returned as the handled flag.
     */
    protected abstract boolean handleEvent(String event, AdResponse response, Object data);

    /**
     * Tells the listener of an error on the main thread, after notifyError has reported the error
     * event.
     */
    protected abstract void onError(STTAdError adError, STTAdListener listener);

    /**
     * When true, handleAdResponse adds one more main-thread hop before performLoad; the three
     * handlers in this package override it to false.
     */
    protected boolean isAsync() {
        return true;
    }

    public void handleAdResponse(final AdResponse response, final STTAdListener listener) throws STTException {
        // Loader comes from AdInfoProvider.createView for this response and may be null, as the
        // log line below records.
        final com.garralia.sdk.ads.factory.AdHandler handler = ServiceRegistry.getService(AdInfoProvider.class).createView(response);//获取此次响应对应的加载器
        response.request.callback = this;
        // adType and loader are stored so recycle() can undo the subscription and recycle the
        // loader.
        adType = getAdType();
        loader = handler;
        Logger.debugFormatted("BASDISTAG", "ADHLER(%s)", handler != null);
        if (null != adType) {
            EventCenter.subscribe(adType, this);
        }
        // A request recycled in the meantime gets error 20002 instead of a load.
        if (!response.request.isRecycled()) {
            // Only a weak reference is kept, so the registry does not keep the response alive.
            AdRegistry.getInstance().references.add(new WeakReference<>(response));//保存此次响应
            Logger.debugFormatted("BASDISTAG", "DISONMTRD1987");
            // In async mode a posted task calls performLoad, which posts again; in either mode
            // doLoad runs on the main thread.
            if (isAsync()) {
                ThreadPool.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            performLoad(handler, response, listener);
                        } catch (STTException e) {
                            e.printStackTrace();
                            STTAdError converted = new STTAdError(e.getCode(), e.getMessage());
                            reportError(response.request, converted, listener);
                        }
                    }
                });
            } else {
                performLoad(handler, response, listener);
            }
        } else {
            STTAdError e = new STTAdError(20002, "\u8bf7\u6c42\u65e0\u6548,\u8d44\u6e90\u5df2\u88ab\u91ca\u653e");
            reportError(response.request, e, listener);
        }
    }

    /**
     * On the main thread, reports an error event (building a response from the request when none
     * is given), then lets the subclass's onError notify the listener.
     */
    private void notifyError(final AdRequest request, final STTAdError error, final STTAdListener listener, final AdResponse response) {
        ThreadPool.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                EventBuilder.ofErrorRequest(error, "error", response == null ? AdResponse.fromRequest(request) : response).report();
                onError(error, listener);
            }
        });
    }

    /**
     * Used for errors without a response, so notifyError derives one with AdResponse.fromRequest.
     */
    final void reportError(final AdRequest request, final STTAdError error, final STTAdListener listener) {
        notifyError(request, error, listener, null);
    }

    /**
     * Returns the caller's listener unless it is null or STTAdListener.EMPTY, in which case the
     * default is used; a null default throws. The cast is unchecked, so the type is checked only
     * where the caller assigns the result.
     */
    protected static <T> T selectListener(STTAdListener listener, STTAdListener defaultListener) throws STTException {
        if (null == defaultListener) {
            throw new STTException("gadlis deflt vlenull");
        }
        if (null == listener) {
            return (T) defaultListener;
        } else if (listener == STTAdListener.EMPTY) {
            return (T) defaultListener;
        } else {
            return (T) listener;
        }
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    /**
     * Runs on the cached pool only to queue AdViewProvider.release for the request on the serial
     * executor; exceptions from release are printed and ignored.
     */
    final class PreloadTask implements Runnable {
        AdRequest context;

        public PreloadTask(AdRequest context) {
            this.context = context;
        }

        @Override
        public final void run() {
            ThreadPool.executeSerial(new Runnable() {
                @Override
                public final void run() {
                    AdViewProvider g1 = ServiceRegistry.getService(AdViewProvider.class);
                    try {
                        g1.release(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Background half of request(): it checks the code id, replays a pending response if there is
     * one, and otherwise asks AdInfoProvider to verify, sending success to handleResponse and
     * failure to reportError.
     */
    final class RequestTask implements Runnable {
        private AdRequest context;
        private STTAdListener listener;

        public RequestTask(AdRequest context, STTAdListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public final void run() {
            // An empty code id fails with code -1 before any lookup.
            if (context.codeId.isEmpty()) {
                Logger.debugFormatted("BASDISTAG", "ADREQ CID EPY");
                reportError(context, new STTAdError(-1, "cid epy"), listener);
                return;
            }
            // When TagStore has a pending request, its stored response is reused; if none can be
            // built, the normal request path follows.
            if (TagStore.hasPendingRequest(context)) {
                Logger.debug("BASDISTAG", "astreq");
                AdResponse b1 = AdResponse.fromResponse(context);
                if (null != b1) {
                    handleResponse(b1, listener);//处理广告返回的数据
                    return;
                }
            }
            Logger.debugFormatted("BASDISTAG", "ADREQ-SP1");
            ServiceRegistry.getService(AdInfoProvider.class).requestVerify(context, new AdCallback<AdResponse, String>() {
                @Override
                public final boolean onSuccess(Success<AdResponse> data) {//这里接受到请求广告的信息
                    // The base class result is returned unchanged after the response is handed on.
                    boolean r1 = super.onSuccess(data);
                    Logger.debugFormatted("BASDISTAG", "ADREQ-SP2");
                    data.getData();
                    String codeId = context.codeId;
                    AdResponse b = data.getData();
                    handleResponse(b, listener);
                    return r1;
                }

                @Override
                public final boolean onFailure(Failure<String> data) {//错误返回
                    Logger.debugFormatted("BASDISTAG", "ADREQ-SP3-msg = %s", data.getMessage());
                    Logger.infoFormatted("BASDISTAG", "ADREQTK ERR ETR , DTA = %s ,CID = %s", data.getData(), context.codeId);
                    boolean r1 = super.onFailure(data);
                    // The failure's own code and message become the STTAdError.
                    reportError(context, new STTAdError(data.code, data.getMessage()), listener);
                    return r1;
                }
            });
        }
    }
}
