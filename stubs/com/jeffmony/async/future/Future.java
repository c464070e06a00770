/*
 * Unlike the library's Future, a cancellable interface, this is a class with no cancel; the first
 * complete or fail wins, and get waits on a latch for it.
 */
package com.jeffmony.async.future;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the async library's future (not served under this package): completed once with a
 * value or an error; thenConvert chains a conversion.
 */
public class Future<T> {

    public interface ThenCallback<R, F> {
        R then(F from) throws Exception;
    }

    private final CountDownLatch done = new CountDownLatch(1);
    private T value;
    private Exception error;
    private Runnable next;

    public void complete(T result) {
        finish(result, null);
    }

    public void fail(Exception e) {
        finish(null, e);
    }

    private void finish(T result, Exception e) {
        Runnable then;
        synchronized (this) {
            if (done.getCount() == 0) {
                return;
            }
            value = result;
            error = e;
            done.countDown();
            then = next;
        }
        if (then != null) {
            then.run();
        }
    }

    /** Waits for the result; an error is thrown. */
    public T get() throws Exception {
        done.await();
        if (error != null) {
            throw error;
        }
        return value;
    }

    public <R> Future<R> thenConvert(final ThenCallback<R, T> callback) {
        final Future<R> converted = new Future<>();
        Runnable then = () -> {
            if (error != null) {
                converted.fail(error);
                return;
            }
            try {
                converted.complete(callback.then(value));
            } catch (Exception e) {
                converted.fail(e);
            }
        };
        synchronized (this) {
            if (done.getCount() != 0) {
                next = then;
                return converted;
            }
        }
        then.run();
        return converted;
    }
}
