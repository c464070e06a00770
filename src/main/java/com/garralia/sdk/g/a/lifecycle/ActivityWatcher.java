/*
 * Registers one shared callback with the Application so that ActivityStack keeps a record of live
 * activities. Each activity is held by a WeakReference with its class name keyed by identity hash,
 * and the one resumed last is re-added at the end of the list. Resumes and destroys are passed on
 * to LifecycleDispatcher as SHOW and CLOSE events.
 */
package com.garralia.sdk.g.a.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garralia.sdk.activity.ActivityStack;
import com.garralia.sdk.ad.lifecycle.LifecycleDispatcher;
import com.garralia.sdk.recycle.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities, so {@link ActivityStack#getTopActivity()} knows the one on top,
 * and tells {@link LifecycleDispatcher} of resumed and destroyed ones.
 */
public final class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
    private static final ActivityWatcher INSTANCE = new ActivityWatcher();

    private ActivityWatcher() {
    }

    public static void registerLifecycleCallbacks(Context context) {
        // Only an Application context can take lifecycle callbacks; any other context leaves
        // nothing registered.
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).unregisterActivityLifecycleCallbacks(INSTANCE);
            ((Application) app).registerActivityLifecycleCallbacks(INSTANCE);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack stack = ActivityStack.getInstance();
        // Removing the activity first keeps it in the list only once, at the end, even when it is
        // added again.
        stack.removeActivity(activity);
        // The weak reference lets a finished activity be garbage collected even if its destroy
        // callback never comes.
        stack.activityRefs.add(new WeakReference<>(activity));
        stack.activityNames.put(ActivityStack.identityHashOf(activity), activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityStack stack = ActivityStack.getInstance();
        // An activity resumed from below the top is re-added, which moves it to the end of the
        // list.
        if (stack.getTopActivity() != activity) {
            onActivityCreated(activity, null);
        }
        LifecycleDispatcher.dispatch(activity, new AdFormat(AdFormat.Event.SHOW, AdFormat.Phase.COMPLETE), true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The destroyed activity leaves the stack before CLOSE is dispatched.
        ActivityStack.getInstance().removeActivity(activity);
        LifecycleDispatcher.dispatch(activity, new AdFormat(AdFormat.Event.CLOSE, AdFormat.Phase.COMPLETE), false);
    }
}
