/*
 * Presents an activity-hosted ad as an AdAdapter2. Its getView uses the superclass view when there
 * is one, and otherwise turns the activity's wrapped native handle into a View through the SDK
 * native core. The constructors differ only in what they give the superclass: nothing, a view
 * array set after construction, or one view.
 */
package com.garralia.sdk.view.ad;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.view.ad2.AdAdapter2;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.ad.container.WrappedHandle;

public final class ActivityAdView extends AdAdapter2 {
    public ActivityAdView(Activity activity, AdState activityState, AdResponse adRequest) {
        super(adRequest, activityState, activity);
    }

    /**
     * Two failures raise STTException: a null wrapped handle, or a null result from the
     * conversion. The exception is caught here, so callers get null and a printed stack trace,
     * never a thrown exception.
     */
    @Override
    public final View getView() {
        View view = super.getView();
        if (view != null) {
            return view;
        }
        // Fall back to a view created from the activity's native handle
        try {
            WrappedHandle wrap = WrappedHandle.wrap(getActivity());
            if (wrap.handle == null) {
                throw new STTException("act-0 epmt1");
            }
            View nativeView = SdkManager.getNativeCore().toView(wrap.handle);
            if (nativeView == null) {
                throw new STTException("act-0 epmt2");
            }
            return nativeView;
        } catch (STTException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The superclass gets null in both middle slots, and the array is stored afterwards through
     * setViews.
     */
    public ActivityAdView(Activity activity, AdState activityState, AdResponse adRequest, View[] viewArr) {
        super(adRequest, activity, null, null, activityState);
        setViews(viewArr);
    }

    public ActivityAdView(Activity activity, AdState activityState, AdResponse adRequest, View view) {
        super(adRequest, activity, null, view, activityState);
    }
}
