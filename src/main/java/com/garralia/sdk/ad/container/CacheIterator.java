/*
 * Flattens a map of named cache buckets into one stream of items, each carrying the bucket, its id
 * and one key-value pair. hasNext moves to the next bucket whenever the current bucket's entries
 * run out, and takes a snapshot of that bucket's LruCache, so callers may remove entries while
 * iterating. Because moving to a bucket always reports true, an empty bucket yields one END item,
 * which callers must skip by testing isEnd. Call hasNext before each next, or next may throw or
 * return END.
 */
package com.garralia.sdk.ad.container;

import com.garralia.sdk.base.cache.CacheBucket;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CacheIterator<ItemKey, ItemValue> {

    public abstract boolean hasNext();

    public abstract Item<ItemKey, ItemValue> next();

    public static <ItemKey, ItemValue> CacheIterator of(final Map<String, CacheBucket<ItemKey, ItemValue>> buckets) {
        return new Impl(buckets);
    }

    public static final class Item<ItemKey, ItemValue> {
        /**
         * Shared marker for an empty bucket; isEnd tests identity against it, and its fields stay
         * null.
         */
        public static final Item END = new Item();
        public CacheBucket<ItemKey, ItemValue> bucket;
        public String cacheId;
        public ItemKey key;
        public ItemValue value;

        public final boolean isEnd() {
            return this == END;
        }
    }

    static final class Impl<ItemKey, ItemValue> extends CacheIterator {
        private CacheBucket<ItemKey, ItemValue> currentBucket;
        private String currentCacheId;
        private Iterator<Map.Entry<String, CacheBucket<ItemKey, ItemValue>>> bucketIterator;
        private Iterator<Map.Entry<ItemKey, ItemValue>> entryIterator;

        /**
         * With an empty map, bucketIterator stays null and hasNext is false at once.
         */
        public Impl(final Map<String,CacheBucket<ItemKey, ItemValue>> caches) {
            if (caches.size() > 0) {
                this.bucketIterator = caches.entrySet().iterator();
            }
        }

        @Override
        public final boolean hasNext() {
            // Drops the exhausted entry iterator so the next bucket is opened below.
            if (this.entryIterator != null) {
                if (this.entryIterator.hasNext()) {
                    return true;
                }
                this.entryIterator = null;
            }
            if (this.bucketIterator != null && this.bucketIterator.hasNext()) {
                Map.Entry<String, CacheBucket<ItemKey, ItemValue>> entry = this.bucketIterator.next();
                this.currentCacheId = entry.getKey();
                this.currentBucket = entry.getValue();
                // snapshot copies the LruCache contents, so changes to the bucket after this point
                // do not affect the walk.
                Map<ItemKey, ItemValue> snapshot = this.currentBucket.cache.snapshot();
                if (snapshot.size() > 0) {
                    this.entryIterator = snapshot.entrySet().iterator();
                }
                return true;
            }
            return false;
        }

        @Override
        public final Item next() {
            // entryIterator is null here only after opening an empty bucket, which produces END.
            if (this.entryIterator != null) {
                Item item = new Item();
                Map.Entry<ItemKey, ItemValue> entry = this.entryIterator.next();
                ItemKey key = entry.getKey();
                ItemValue value = entry.getValue();
                item.cacheId = this.currentCacheId;
                item.bucket = this.currentBucket;
                item.key = key;
                item.value = value;
                return item;
            }
            return Item.END;
        }
    }
}
