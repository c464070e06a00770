/*
 * Process-wide singleton holding weak references to responses that AdDispatcher starts loading;
 * the code here only adds to the list and never removes.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ad.model.AdResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存已分发广告响应的弱引用
 */
public final class AdRegistry {
    static final AdRegistry instance = new AdRegistry();
    final List<WeakReference<AdResponse>> references = new ArrayList<>();

    public static AdRegistry getInstance() {
        return instance;
    }
}
