package com.garralia.sdk.base.net.error;

import android.util.Log;

import com.garralia.sdk.base.net.NetworkResponse;

/**
 * A failed HTTP request: no connection (code -1), or the server's error status as the code.
 */
public class ImageError extends Exception {
    public final Throwable cause;
    public final NetworkResponse response;
    private final int errorCode;

    public ImageError(int errorCode, String message, Throwable cause, NetworkResponse response) {
        super(message, cause);
        this.errorCode = errorCode;
        this.cause = cause;
        this.response = response;
    }

    public ImageError(Throwable cause) {
        this(-1, String.valueOf(cause), cause, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void logError() {
        Log.w("STTNet", "request failed: " + errorCode + " " + getMessage());
    }

    /**
     * Nothing is held past the callback; kept for the callers that hand the error back.
     */
    public void recycle() {
    }

    public void release() {
        recycle();
    }
}
