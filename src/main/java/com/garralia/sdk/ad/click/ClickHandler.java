package com.garralia.sdk.ad.click;

import android.content.Context;
import android.view.ViewGroup;

import com.garralia.sdk.ad.container.AdViewCache;
import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.container.IntPoint;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.service.ServiceBase;
import com.garralia.sdk.view.ad2.EmptyStorageManager;
import com.garralia.sdk.view.ad2.EventContext;
import com.garralia.sdk.view.ad2.StorageManager2;
import com.garralia.sdk.view.ad2.TouchGestureHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each request the frame its ad is shown in, and keeps the state of that frame per request.
 * It does no click screening of its own: every check passes. The static fields hold the
 * last touch, for the debug overlay.
 */
public final class ClickHandler extends ServiceBase implements AdViewProvider {
    public static List<IntPoint> hitPoints = new ArrayList<>();
    public static Bounds lastRect;
    public static IntPoint lastHitPoint;
    public static float minDistance = 20f;
    public static int clickX;
    public static int clickY;

    private final Map<String, StorageManager2> states = new ConcurrentHashMap<>();

    public ClickHandler() {
        super(AdViewProvider.class);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        init(context);
        AdViewCache.setCallback(null);
    }

    /**
     * A new frame for the request's ad, in the request's activity (or its context).
     */
    @Override
    public ViewGroup createView(AdRequest request) {
        Context context = request.activity != null ? request.activity : request.context;
        states.put(request.requestId, new EmptyStorageManager(request.requestId));
        return new TouchGestureHandler(context);
    }

    @Override
    public void release(AdRequest request) {
        states.remove(request.requestId);
    }

    @Override
    public StorageManager2 getViewState(AdRequest request) {
        return states.get(request.requestId);
    }

    @Override
    public Map<String, StorageManager2> getViewMap() {
        return states;
    }

    @Override
    public void bindResponse(AdResponse response) {
    }

    @Override
    public boolean isReady(AdRequest request) {
        return true;
    }

    @Override
    public VerifyMode resolveStrategy(EventContext context) {
        return VerifyMode.alpha;
    }

    @Override
    public VerifyMode resolveOnError(EventContext context) {
        return VerifyMode.alpha;
    }

    @Override
    public VerifyMode resolveFallback(EventContext context) {
        return VerifyMode.alpha;
    }
}
