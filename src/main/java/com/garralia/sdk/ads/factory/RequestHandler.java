/*
 * Base for event listeners bound to one ad request. onEvent ignores events once recycled and
 * filters them by request id. It passes matching events to the subclass's handleRequest, along
 * with the action, the response and the dereferenced target.
 */
package com.garralia.sdk.ads.factory;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.PrioritizedListener;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.core.AdRequest;

import java.lang.ref.WeakReference;

/**
 * 请求处理器
 */
public abstract class RequestHandler extends AbstractRecyclable implements PrioritizedListener {
    protected AdRequest request;

    public RequestHandler(AdRequest adRequest) {
        this.request = adRequest;
    }


    @Override
    public final boolean onEvent(Event event) {
        // A recycled handler returns false at once, without reading the event.
        if (isRecycled()) {
            Logger.debug("ADLER", "recld");
            return false;
        }
        String action = event.action;
        // The event parameter is cast to AdResponse, so a parameter of any other type throws
        // ClassCastException here.
        AdResponse adResponse = (AdResponse) event.getParam();
        WeakReference<Object> reference = event.target;
        // A missing or cleared weak reference gives a null target, which handleRequest must
        // accept.
        Object listener = reference != null ? reference.get() : null;
        if (adResponse.request.requestId.equals(request.requestId)) {
            Logger.debug("ADLER", "handletinIner eter , acon = "
                    + action + " , aTpe = " + adResponse.request.adType
                    + " , reqsd = " + request.requestId);
            return handleRequest(action, adResponse, listener, event);
        } else {
            // Events for a different request id return true without reaching handleRequest.
            return true;
        }
    }

    /**
     * 根据广告结果去处理请求
     * @param action 行为
     * @param adResponse 广告结果
     * @param target 对应的目标
     * @param event 事件
     */
    public abstract boolean handleRequest(String action, AdResponse adResponse, Object target, Event event);

    @Override
    public boolean recycle() {
        super.recycle();
        return true;
    }
}
