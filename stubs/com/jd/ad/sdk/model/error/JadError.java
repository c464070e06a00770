// Stand-in for the JD ad SDK, which no registry serves: the members the code calls, and no ads.
package com.jd.ad.sdk.model.error;

/** An error the JD SDK reports. */
public class JadError {
    private final int code;
    private final String message;

    public JadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "JadError{" + code + ", " + message + "}";
    }
}
