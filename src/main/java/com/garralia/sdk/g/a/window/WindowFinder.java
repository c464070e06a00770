/*
 * Finds the Window of the Activity that a view belongs to, by walking the chain of ContextWrapper
 * bases from the view's context until it reaches an Activity.
 */
package com.garralia.sdk.g.a.window;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

import com.garralia.sdk.interfaces.exception.STTException;

/**
 * Finds the window a view is shown in.
 */
public final class WindowFinder {
    private WindowFinder() {
    }

    /**
     * The window of the activity the view belongs to.
     */
    public static Window getWindowByView(View view) throws STTException {
        if (view == null) {
            throw new STTException("view null");
        }
        Context context = view.getContext();
        // A view inflated with a theme wrapper around an Activity is found after one unwrap. The
        // loop ends when the context is not a wrapper or is null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // An Application, service or other non-activity context gets here, because no Activity is
        // found in the chain.
        throw new STTException("no window for view");
    }
}
