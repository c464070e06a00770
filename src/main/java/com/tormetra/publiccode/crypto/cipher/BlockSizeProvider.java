/*
 * Lets a cipher report the block sizes, as Integer values, that init accepts.
 */
package com.tormetra.publiccode.crypto.cipher;

import java.util.Iterator;

public interface BlockSizeProvider extends Cloneable {
    public Iterator blockSizes();
}
