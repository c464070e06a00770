/*
 * Gives static access to three executors and to two Handler-backed threads. BACKGROUND_EXECUTOR is
 * a bounded pool sized from the CPU count, CACHED_EXECUTOR grows without limit, and
 * SERIAL_EXECUTOR runs one task at a time in submission order. The background Handler methods
 * forward to BackgroundThread, and main-thread work goes through a lazily created MainHandler.
 * init creates both Handlers up front, so later calls do not pay for starting the background
 * thread.
 */
package com.garralia.sdk.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.garralia.sdk.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {
    static final String TAG = "c";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and 9 at most; threads beyond the core start
     * only once the 128-slot queue is full.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            // Shared by the background and serial pools, so thread numbers are unique across both.
            return new Thread(runnable, "STTSDKThread #" + threadCounter.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);
    /**
     * With 4 processors, a task arriving while 9 threads are busy and 128 tasks are queued is
     * logged and dropped, never run.
     */
    static final Executor BACKGROUND_EXECUTOR =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS,
                    WORK_QUEUE, THREAD_FACTORY, new RejectedExecutionHandler() {
                @Override
                public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor paramThreadPoolExecutor) {
                    Logger.info(TAG, "tkrejeted");
                }
            });
    static final Executor CACHED_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * With an unbounded queue, tasks wait instead of being rejected while the pool is running.
     */
    static final Executor SERIAL_EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY, new RejectedExecutionHandler() {

        @Override
        public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor paramThreadPoolExecutor) {
            Logger.info(TAG, "sinepolrect!");
        }
    });

    private static Handler mainHandler;

    public static void init() {
        getMainHandler();
        BackgroundThread.getHandler();
    }

    public static void postToBackground(Runnable task) {
        BackgroundThread.post(task);
    }

    public static void removeFromBackground(Runnable task) {
        BackgroundThread.removeCallbacks(task);
    }

    public static void executeSerial(Runnable command) {
        SERIAL_EXECUTOR.execute(command);
    }

    public static void runOnMainThread(Runnable r) {
        // Off the main thread the runnable is queued as message 1 and this returns without
        // waiting; on the main thread it runs inline before returning.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // The latch slot is null here, so MainHandler has nothing to count down.
            final Pair<Runnable, CountDownLatch> eventTask = new Pair<>(r, (CountDownLatch) null);
            getMainHandler().obtainMessage(1, eventTask).sendToTarget();
            return;
        }

        r.run();
    }

    public static Handler getMainHandler() {
        synchronized (ThreadPool.class) {
            if (mainHandler == null) {
                // Bound to the main looper, so it can be created from any thread.
                mainHandler = new MainHandler();
            }
            return mainHandler;
        }
    }

    public static void executeCached(Runnable command) {
        CACHED_EXECUTOR.execute(command);
    }

    public static void postDelayedBackground(Runnable runnable, int i) {
        BackgroundThread.postDelayed(runnable, i);
    }

    public static void postDelayedOnMain(Runnable runnable, long i) {
        getMainHandler().postDelayed(runnable, i);
    }

    static final class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only messages with what == 1 carry a runnable; any other message is ignored.
            if (msg.what == 1) {
                final Pair<Runnable, CountDownLatch> eventTask = (Pair<Runnable, CountDownLatch>) msg.obj;
                try {
                    eventTask.first.run();
                } finally {
                    final CountDownLatch finished = eventTask.second;
                    if (finished != null) {
                        finished.countDown();
                    }
                }
            }
        }
    }
}
