package com.garralia.sdk.base.util;

import com.garralia.sdk.interfaces.exception.STTException;

/**
 * Reads the bodies the mediation server sends: each is taken as plain JSON text, the way
 * {@code AdHelper.encryptJson} sends them.
 */
public final class PayloadCodec {
    private PayloadCodec() {
    }

    public static String decrypt(String body) throws STTException {
        if (body == null) {
            throw new STTException(10003, "no body");
        }
        return body.trim();
    }

    public static String decode(String body) {
        return body == null ? null : body.trim();
    }
}
