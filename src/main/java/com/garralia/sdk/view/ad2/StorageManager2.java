package com.garralia.sdk.view.ad2;

/**
 * The named state a view provider keeps for one request.
 */
public interface StorageManager2 {
    boolean isEmpty();

    String getName();

    Object getValue(String key);
}
