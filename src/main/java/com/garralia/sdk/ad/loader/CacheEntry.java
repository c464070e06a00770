/*
 * Holds one cached value together with its TTL, store time, retry count and a random UUID key; the
 * caller fills these public fields directly. Two entries count as equal, and hash alike, only by
 * that key.
 */
package com.garralia.sdk.ad.loader;

import java.util.UUID;

/**
 * 缓存实体
 *
 */
public final class CacheEntry<T> {

    public static final CacheEntry EMPTY = new CacheEntry();

    public int ttlSeconds;          // TTL因子

    public int retries;             // 重试次数

    public T value;                 // 缓存对象

    public long timestamp;          // 缓存时间戳

    public String key;              // 缓存key

    public boolean dirty = false;

    private CacheEntry() {
    }

    /**
     * 创建一个缓存实体
     */
    public static CacheEntry create() {
        String random = UUID.randomUUID().toString();
        CacheEntry entry = new CacheEntry();
        entry.key = random;
        return entry;
    }

    /**
     * 判断当前缓存是否过期
     */
    public final boolean isExpired() {
        long nowTimestamp = System.currentTimeMillis();
        long diffTimestamp = nowTimestamp - this.timestamp;
        // Elapsed milliseconds are truncated to whole seconds before the compare. With ttlSeconds
        // 30, 30999 ms gives 30, which is not expired, while 31000 ms gives 31, which is.
        int diffSecond = (int) (diffTimestamp / 1000);
        return this.ttlSeconds < diffSecond;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The class must match exactly; after that only the key is compared, so value and
        // timestamp play no part.
        if (o != null && CacheEntry.class == o.getClass()) {
            CacheEntry data = (CacheEntry) o;
            return key.equals(data.key);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
