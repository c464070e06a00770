/*
 * Runs a callback after a period of inactivity, scheduled through the handler or server wrapped by
 * TimeoutBase. Each reset removes the pending post and posts again, so repeated resets push the
 * deadline back. cancel clears the post on the handler's own thread, and setTimeout must come
 * before reset.
 */
package com.jeffmony.async.util;

import android.os.Handler;

import com.jeffmony.async.AsyncServer;

public class IdleTimeout extends TimeoutBase {
    Object cancellable;

    public IdleTimeout(AsyncServer server, long idleDelay) {
        super(server, idleDelay);
    }

    public IdleTimeout(Handler handler, long idleDelay) {
        super(handler, idleDelay);
    }

    private void clearPendingCallback() {
        handlerish.removeAllCallbacks(cancellable);
    }

    public void cancel() {
        handlerish.post(() -> clearPendingCallback());
    }

    public void reset() {
        handlerish.removeAllCallbacks(cancellable);
        cancellable = handlerish.postDelayed(callback, delay);
    }

    Runnable callback;
    public void setTimeout(Runnable callback) {
        this.callback = callback;
    }
}
