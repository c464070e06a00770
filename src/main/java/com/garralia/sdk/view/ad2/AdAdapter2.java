/*
 * The base class of a bound ad: it holds the response, activity, click target, main view, view
 * array, click state and touch container. Its slot id, tag strings and state come from these
 * fields or from the object's identity. A subclass overrides render and whatever it needs. recycle
 * drops the held references so a finished ad keeps nothing alive.
 */
package com.garralia.sdk.view.ad2;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.base.config.BaseConfig;

/**
 * The base of a bound ad: its response, activity, views and click state, with neutral answers a
 * subclass overrides.
 */
public abstract class AdAdapter2 extends BaseConfig implements AdSlot2 {
    private AdResponse response;
    private Activity activity;
    private Object target;
    private View view;
    private View[] views;
    private AdState state = AdState.NONE;
    private TouchGestureHandler container;

    public AdAdapter2() {
    }

    public AdAdapter2(AdResponse response, AdState state, Activity activity) {
        this(response, activity, null, null, state);
    }

    public AdAdapter2(AdResponse response, Activity activity, Object target, View view, AdState state) {
        this.response = response;
        this.activity = activity;
        this.target = target;
        this.view = view;
        // A null state becomes AdState.NONE, so getAdState never returns null.
        this.state = state == null ? AdState.NONE : state;
    }

    public void setContainer(TouchGestureHandler container) {
        this.container = container;
    }

    public TouchGestureHandler getContainer() {
        return container;
    }

    public void setViews(View[] views) {
        this.views = views;
        // Sets the main view from the array only when none is set yet: with view null and views
        // {a, b}, view becomes a; a later call with {c} leaves it a.
        if (view == null && views != null && views.length > 0) {
            view = views[0];
        }
    }

    @Override
    public AdResponse getRequest() {
        return response;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getSlotId() {
        // Derived from the identity hash, so it depends on the object, not on the ad's data, and
        // is not guaranteed unique.
        return String.valueOf(System.identityHashCode(this));
    }

    @Override
    public String getTagString() {
        // Combines toString, the recycled flag and the slot id, so the string changes once the
        // adapter is recycled.
        return toString() + "_" + isRecycled() + "_" + getSlotId();
    }

    @Override
    public String getSplashString() {
        return getTagString();
    }

    @Override
    public AdState getAdState() {
        return state;
    }

    @Override
    public View getInnerView() {
        // Both getInnerView and getView return the same main view here.
        return view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Object getTarget() {
        return target;
    }

    @Override
    public void render() {
    }

    @Override
    public boolean recycle() {
        // Runs the base recycle first, then drops the response, activity, target, views and
        // container; the click state is left as it was, and the call always reports true.
        super.recycle();
        response = null;
        activity = null;
        target = null;
        view = null;
        views = null;
        container = null;
        return true;
    }
}
