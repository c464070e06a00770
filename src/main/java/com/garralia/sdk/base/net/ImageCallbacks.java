package com.garralia.sdk.base.net;

import com.garralia.sdk.base.net.error.ImageError;

/**
 * The parsed outcome of one HTTP request, and the two listeners a request reports to.
 */
public final class ImageCallbacks<T> {
    public final T result;
    public final ImageError error;

    private ImageCallbacks(T result, ImageError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ImageCallbacks<T> success(T result) {
        return new ImageCallbacks<>(result, null);
    }

    public static <T> ImageCallbacks<T> failure(ImageError error) {
        return new ImageCallbacks<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Gets the response body of a request that succeeded.
     */
    public interface ImageLoadListener {
        void onLoad(Object response);
    }

    /**
     * Gets the error of a request that failed.
     */
    public interface ErrorListener {
        void onError(ImageError error);
    }
}
