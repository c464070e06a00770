/*
 * Serves as both listeners of one request so a background thread can block for its outcome. The
 * request's thread calls onLoad or onError, which stores the value and releases a one-shot latch
 * that get waits on.
 */
package com.garralia.sdk.base.net.http;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.error.ImageError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Listens to one request and lets a background thread wait for its answer.
 */
public final class ResponseFuture implements ImageCallbacks.ImageLoadListener, ImageCallbacks.ErrorListener {
    public AdNetworkRequest request;
    private final CountDownLatch done = new CountDownLatch(1);
    private Object response;
    private ImageError error;

    private ResponseFuture() {
    }

    public static ResponseFuture create() {
        return new ResponseFuture();
    }

    @Override
    public void onLoad(Object response) {
        this.response = response;
        done.countDown();
    }

    @Override
    public void onError(ImageError error) {
        this.error = error;
        done.countDown();
    }

    /**
     * Blocks until the answer came; a failed request throws.
     */
    public Object get() throws InterruptedException, ExecutionException {
        // Waits with no timeout, so a request that never calls back blocks the caller until it is
        // interrupted. The latch also makes the field written before countDown visible here.
        done.await();
        if (error != null) {
            throw new ExecutionException(error);
        }
        return response;
    }
}
