/*
 * Stands in for a provider's state when there is none: it keeps a name, always reports empty, and
 * has no values.
 */
package com.garralia.sdk.view.ad2;

/**
 * A state with a name and no values.
 */
public final class EmptyStorageManager implements StorageManager2 {
    private final String name;

    public EmptyStorageManager(String name) {
        this.name = name;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Null for every key, whatever was asked.
     */
    @Override
    public Object getValue(String key) {
        return null;
    }
}
