/*
 * Lazily starts one shared HandlerThread and a Handler bound to its looper, then posts, delays or
 * removes runnables on it. Tasks run one at a time on that thread.
 */
package com.garralia.sdk.thread;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundThread extends HandlerThread {
    private static Handler handler;
    private static BackgroundThread instance;

    private BackgroundThread() {
        // Priority 0 is the default thread priority.
        super("sttbg.thread", 0);
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Creation happens under the class lock so that a single thread is started; getLooper blocks
     * until the started thread has its looper ready.
     */
    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            if (instance == null) {
                instance = new BackgroundThread();
                instance.start();
                handler = new Handler(instance.getLooper());
            }
            return handler;
        }
    }

}
