package com.garralia.sdk.ad.container;

import android.app.Activity;

/**
 * An activity's window, as a handle for the native view provider.
 */
public final class WrappedHandle {
    public final Object handle;

    private WrappedHandle(Object handle) {
        this.handle = handle;
    }

    public static WrappedHandle wrap(Activity activity) {
        return new WrappedHandle(activity.getWindow());
    }
}
