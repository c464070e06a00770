package com.garralia.sdk.interfaces;

/**
 * An error code with its message, as handed to the app's listeners.
 */
public final class STTAdError {
    /**
     * The error used when none is given.
     */
    public static final STTAdError DEFAULT = new STTAdError(-1, "");

    private final int code;
    private final String message;
    private final String message2;

    public STTAdError(int code, String message) {
        this(code, message, "");
    }

    public STTAdError(int code, String message, String message2) {
        this.code = code;
        this.message = message;
        this.message2 = message2;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A second detail, such as the outside network's own message; empty when there is none.
     */
    public String getMessage2() {
        return message2;
    }

    @Override
    public String toString() {
        return "STTAdError{code=" + code + ", message='" + message + "'}";
    }
}
