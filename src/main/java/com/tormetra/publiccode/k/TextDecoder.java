/*
 * Contract for converting a byte array to text; ByteTableDecoder implements it byte by byte.
 */
package com.tormetra.publiccode.k;

import java.io.IOException;

public interface TextDecoder {
    String decode(byte[] bytes) throws IOException;
}
