/*
 * Unchecked SDK exception built from either a message or a cause, with no error code.
 */
package com.garralia.sdk.interfaces.exception;

public final class STTRuntimeException extends java.lang.RuntimeException {
    public STTRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public STTRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
