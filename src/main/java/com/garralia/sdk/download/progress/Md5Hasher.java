/*
 * Hashing goes through two paths. A string becomes UTF-8 bytes that are read back through a byte
 * stream, and a file is read directly. Both paths end in digestStream and then toHex. Each step
 * catches its own failure and passes null on, so an error anywhere yields null rather than an
 * exception.
 */
package com.garralia.sdk.download.progress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes, or of a file's bytes, as lowercase hex; null for null input or any failure.
 */
public final class Md5Hasher {
    public static String md5Hex(final String s) {
        if (s == null) return null;
        return toHex(md5Bytes(s));
    }

    /**
     * MD5 of a file's bytes as lowercase hex; null if the file can't be read.
     */
    static String md5Hex(final File file) {
        // try-with-resources closes the file even when hashing fails; a file that can't be opened
        // gives null.
        try (InputStream in = new FileInputStream(file)) {
            return toHex(digestStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    private static String toHex(final byte[] digest) {
        if (digest == null) return null;
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // %02x on a Byte prints its unsigned value as two digits, so -1 becomes "ff" and 10
            // becomes "0a"; a 16-byte digest gives 32 characters.
            hexString.append(String.format("%02x", Byte.valueOf(digest[i])));
        }
        return hexString.toString();
    }

    private static byte[] md5Bytes(final String s) {
        if (s == null) return null;
        byte[] b = null;
        byte[] rb = null;
        try {
            b = s.getBytes("utf-8");
            if (b != null) {
                rb = digestBytes(b, b.length);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return rb;
    }

    private static byte[] digestBytes(final byte[] dst, final int dstLength) {
        if (dst == null) return null;
        byte[] digest = null;
        try {
            final ByteArrayInputStream in = new ByteArrayInputStream(dst, 0, dstLength);
            digest = digestStream(in);
            in.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return digest;
    }

    private static byte[] digestStream(final InputStream in) {
        byte[] digest = null;
        try {
            // Reads in 1024-byte chunks, so a 2500-byte input is fed as 1024, 1024 and 452 bytes
            // until read returns -1. Closing the stream is left to the caller.
            final byte[] buffer = new byte[1 << 10];
            final MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = in.read(buffer);
                if (numRead != -1) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            // Any exception, including a missing algorithm or a read error, is printed and leaves
            // digest null.
            digest = complete.digest();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return digest;
    }

}
