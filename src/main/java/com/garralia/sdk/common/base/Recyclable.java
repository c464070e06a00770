package com.garralia.sdk.common.base;

/**
 * Something that holds resources until it is recycled.
 */
public interface Recyclable {
    boolean recycle();
}
