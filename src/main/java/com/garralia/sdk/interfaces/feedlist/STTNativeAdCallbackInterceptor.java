/*
 * Wraps a native ad data listener, calling a subclass hook before forwarding each exposure and
 * click, while errors pass straight through with no hook.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;

/**
 * Runs a hook before passing an exposure or a click on to the listener it wraps.
 */
public abstract class STTNativeAdCallbackInterceptor implements STTNativeAdListener {
    private final STTAdDataListener delegate;

    public STTNativeAdCallbackInterceptor(STTAdDataListener delegate) {
        // A null delegate becomes STTAdDataListener.EMPTY, so the forwards below never check for
        // null.
        this.delegate = delegate == null ? STTAdDataListener.EMPTY : delegate;
    }

    public abstract void onCallbackADExposedBefore();

    public abstract void onCallbackADClickedBefore();

    @Override
    public void onADExposed() {
        // The hook runs before the forward, so a subclass acts before the wrapped listener hears
        // the exposure; an exception thrown in the hook skips the forward.
        onCallbackADExposedBefore();
        delegate.onADExposed();
    }

    @Override
    public void onADClicked() {
        onCallbackADClickedBefore();
        delegate.onADClicked();
    }

    @Override
    public void onAdError(STTAdError error) {
        delegate.onAdError(error);
    }
}
