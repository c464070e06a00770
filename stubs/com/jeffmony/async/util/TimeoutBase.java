package com.jeffmony.async.util;

import android.os.Handler;

import com.jeffmony.async.AsyncServer;

/**
 * Stand-in for the async library's timeout base (not served under this package): the delay and a
 * poster that runs on an AsyncServer or an Android Handler.
 */
public class TimeoutBase {

    protected interface Handlerish {
        void post(Runnable r);

        Object postDelayed(Runnable r, long delay);

        void removeAllCallbacks(Object cancellable);
    }

    protected Handlerish handlerish;
    protected long delay;

    public TimeoutBase(final AsyncServer server, long delay) {
        this.delay = delay;
        handlerish = new Handlerish() {
            public void post(Runnable r) {
                server.post(r);
            }

            public Object postDelayed(Runnable r, long d) {
                return server.postDelayed(r, d);
            }

            public void removeAllCallbacks(Object cancellable) {
                server.removeAllCallbacks(cancellable);
            }
        };
    }

    public TimeoutBase(final Handler handler, long delay) {
        this.delay = delay;
        handlerish = new Handlerish() {
            public void post(Runnable r) {
                handler.post(r);
            }

            public Object postDelayed(Runnable r, long d) {
                handler.postDelayed(r, d);
                return r;
            }

            public void removeAllCallbacks(Object cancellable) {
                if (cancellable instanceof Runnable) {
                    handler.removeCallbacks((Runnable) cancellable);
                }
            }
        };
    }
}
