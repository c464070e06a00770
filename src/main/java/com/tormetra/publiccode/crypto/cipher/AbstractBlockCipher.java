/*
 * Base for block ciphers: init picks a block size and expands the key once, then update runs one
 * block at a time through the subclass's processBlock with that session key. Both methods
 * synchronize on the same lock, and init must come before update. A second init on the same
 * instance throws IllegalStateException, because the session key stays set.
 */
package com.tormetra.publiccode.crypto.cipher;

import java.security.InvalidKeyException;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractBlockCipher
        implements BlockSizeProvider,
        CipherCore {

    /**
     * Shared monitor for init and update, so a block is never processed while the key is being
     * set.
     */
    protected Object lock = new Object();
    protected int blockSize;
    protected int defaultBlockSize;
    /**
     * Session key from expandKey. Null means not yet initialised, which update rejects and init
     * requires.
     */
    protected transient Object key;


    protected AbstractBlockCipher(String name, int defaultBlockSize, int defaultKeySize) {

        this.defaultBlockSize = defaultBlockSize;
    }

    public void update(byte[] in, int inOffset, byte[] out, int outOffset) throws IllegalStateException {
        synchronized (lock) {
            if (key == null) {
                throw new IllegalStateException();
            }
            processBlock(in, inOffset, out, outOffset, this.key, this.blockSize);
        }
    }

    public void init(Map attrib) throws InvalidKeyException {
        synchronized (lock) {
            if (this.key != null) {
                throw new IllegalStateException();
            }

            // Set the block size.
            Integer bs = (Integer) attrib.get("gnu.crypto.cipher.block.size");
            if (bs != null) {
                int size = bs.intValue();

                boolean found = false;
                // The loop stops at the first match. The subclass's iterator must yield Integer
                // values or the cast fails.
                for (Iterator it = blockSizes(); it.hasNext() && !found; ) {
                    if (size == ((Integer) it.next()).intValue())
                        found = true;
                }
                if (!found) {
                    throw new IllegalArgumentException("gnu.crypto.cipher.block.size");
                }
                blockSize = size;
            } else if (this.blockSize == 0) {
                // The default only fills a zero block size. A size already set is kept when the
                // attribute is absent.
                this.blockSize = this.defaultBlockSize;
            }

            // Extract the key bytes.  Let the underlying cipher worry about
            // checking their validity.
            byte[] k = (byte[]) attrib.get("gnu.crypto.cipher.key.material");
            // Generate the session keys.
            key = expandKey(k, blockSize);
        }
    }
}
