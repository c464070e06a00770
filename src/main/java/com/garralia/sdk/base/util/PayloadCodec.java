package com.garralia.sdk.base.util;

import com.garralia.sdk.interfaces.exception.STTException;

/**
 * Reads the bodies the mediation server sends. The server is not part of this build and its wire
 * encoding is not known here, so bodies are taken as plain JSON text, the way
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
