package com.solsatra.qpbrowser.utils;

/**
 * The codec of the app's encoded texts and icons. It decodes nothing: both methods throw, so the
 * callers take their failure path (decodeSegments gives "", decodeBitmap null).
 */
public class ByteCodec {
    public static byte[] decode(String data) {
        throw new UnsupportedOperationException("not decoded");
    }

    public static byte[] decodeRange(String data, int start, int end) {
        throw new UnsupportedOperationException("not decoded");
    }
}
