package com.garralia.sdk.base.cache;

import android.util.LruCache;

/**
 * One bucket of cached entries, the least recently used dropped past 64.
 */
public final class CacheBucket<K, V> {
    public final LruCache<K, V> cache = new LruCache<>(64);

    public CacheBucket(byte unused) {
    }

    public V remove(K key) {
        return cache.remove(key);
    }
}
