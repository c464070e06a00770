/*
 * A generic list of cached ads with a fixed capacity set at creation; the list is public and its
 * queries forward to it.
 */
package com.garralia.sdk.util.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cached ads with a capacity that its owner keeps to.
 */
public final class BoundedAdQueue<T> {
    /**
     * Public and mutable: items are added straight to this list, and nothing in this class checks
     * capacity.
     */
    public final List<T> items = new ArrayList<>();
    public final int capacity;

    private BoundedAdQueue(int capacity) {
        this.capacity = capacity;
    }

    public static <T> BoundedAdQueue<T> create(int capacity) {
        return new BoundedAdQueue<>(capacity);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Both contains and remove rely on the items' equals; remove drops only the first match.
     */
    public boolean contains(Object item) {
        return items.contains(item);
    }

    public boolean remove(Object item) {
        return items.remove(item);
    }
}
