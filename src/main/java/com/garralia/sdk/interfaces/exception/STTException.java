/*
 * Checked SDK exception that may carry an integer code and an ImageError. The code stays -1 unless
 * a constructor that takes a code is used, and getVolleyError returns null for every constructor
 * except the ImageError one.
 */
package com.garralia.sdk.interfaces.exception;

import com.garralia.sdk.base.net.error.ImageError;

/**
 * Sdk 抛出的异常
 */
public final class STTException extends java.lang.Exception {
    private int code = -1;
    private ImageError volleyError;

    /**
     * Takes both the message and the cause from the error, so error must be non-null; the code
     * keeps its default of -1.
     */
    public STTException(ImageError error) {
        super(error.getMessage(), error.cause);
        this.volleyError = error;
    }
    public final int getCode() {
        return this.code;
    }

    public final ImageError getVolleyError() {
        return this.volleyError;
    }

    public STTException(String detailMessage) {
        super(detailMessage);
    }

    public STTException(String detailMessage, Throwable throwable) {
        super(detailMessage,throwable);
    }

    public STTException(Throwable throwable) {
        super(throwable);
    }

    public STTException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }
    public STTException(int code, String detailMessage, Throwable throwable) {
        super(detailMessage,throwable);
        this.code = code;
    }

    public STTException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

}
