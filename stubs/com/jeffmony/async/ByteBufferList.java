package com.jeffmony.async;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the async library's byte buffer list (not served under this package): bytes that
 * are added in pieces and read out once.
 */
public class ByteBufferList {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public ByteBufferList() {
    }

    public ByteBufferList(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public void add(ByteBufferList other) {
        byte[] data = other.getAllByteArray();
        bytes.write(data, 0, data.length);
    }

    /** Returns the bytes and empties the list. */
    public byte[] getAllByteArray() {
        byte[] data = bytes.toByteArray();
        bytes.reset();
        return data;
    }

    /** Reads the bytes as text in the given charset (UTF-8 when null) and empties the list. */
    public String readString(Charset charset) {
        return new String(getAllByteArray(), charset != null ? charset : StandardCharsets.UTF_8);
    }
}
