package com.jeffmony.async;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the async library's event loop (not served under this package): one daemon thread
 * that runs posted and delayed work in order.
 */
public class AsyncServer {

    private final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "AsyncServer");
        t.setDaemon(true);
        return t;
    });

    public Object post(Runnable runnable) {
        return loop.submit(runnable);
    }

    /** Returns a handle for removeAllCallbacks. */
    public Object postDelayed(Runnable runnable, long delay) {
        return loop.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void removeAllCallbacks(Object scheduled) {
        if (scheduled instanceof Future) {
            ((Future<?>) scheduled).cancel(false);
        }
    }
}
