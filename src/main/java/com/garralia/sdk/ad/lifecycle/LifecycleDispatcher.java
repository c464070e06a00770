/*
 * Fans activity events out to a static list of handlers. dispatch wraps the given state and
 * resumed flag in one accessor object and passes it, with the activity, to each registered handler
 * in the order they were added. The static methods can add and remove handlers at any time. The
 * copy-on-write list lets dispatch walk a snapshot while other threads change it.
 */
package com.garralia.sdk.ad.lifecycle;

import android.app.Activity;

import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.recycle.AdFormat;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its handlers of the app's activity events, as {@code ActivityWatcher} sees them.
 */
public final class LifecycleDispatcher {
    private static final CopyOnWriteArrayList<ActivityEventHandler> handlers = new CopyOnWriteArrayList<>();

    private LifecycleDispatcher() {
    }

    public static void addListener(ActivityEventHandler handler) {
        // Skips null and any handler already present by equals, so a handler registered twice is
        // still called once per event.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeListener(ActivityEventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Hands the event to every handler; one that fails does not stop the others.
     */
    public static void dispatch(final Activity activity, final AdFormat state, final boolean resumed) {
        LifecycleAccessor accessor = new LifecycleAccessor() {
            @Override
            public AdFormat getLifecycle() {
                return state;
            }

            @Override
            public boolean isResumed() {
                return resumed;
            }
        };
        // Iterates a snapshot: a handler added or removed during a dispatch takes effect from the
        // next event.
        for (ActivityEventHandler handler : handlers) {
            try {
                handler.handleActivity(accessor, activity);
            } catch (STTException e) {
                e.printStackTrace();
            }
        }
    }

    public interface ActivityEventHandler {
        void handleActivity(LifecycleAccessor accessor, Activity activity) throws STTException;
    }

    public interface LifecycleAccessor {
        AdFormat getLifecycle();

        boolean isResumed();
    }
}
