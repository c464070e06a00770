/*
 * Cipher primitives the base class calls: expandKey turns key bytes into a session key object,
 * which processBlock then receives for every block.
 */
package com.tormetra.publiccode.crypto.cipher;

import java.security.InvalidKeyException;

interface CipherCore extends Cloneable {
    public Object expandKey(byte[] key, int blockSize) throws InvalidKeyException;
    public void processBlock(byte[] in, int inOffset, byte[] out, int outOffset, Object sessionKey, int blockSize);
}
