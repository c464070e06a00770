/*
 * Keeps request extras in two places: ints, strings and booleans go in a Bundle, and arbitrary
 * objects in an insertion-ordered map. contains looks in both, and the copy constructor fills new
 * containers, so later puts stay separate while the stored values are shared.
 */
package com.garralia.sdk.core;

import android.os.Bundle;

import java.util.LinkedHashMap;

public final class ParamStore {
	final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
	public final Bundle bundle = new Bundle();

	public ParamStore() {}

	public ParamStore(ParamStore other) {
		bundle.putAll(other.bundle);
		values.putAll(other.values);
	}

	public final void putInt(String key, int value) {
		bundle.putInt(key, value);
	}

	public final void putString(String key, String value) {
		bundle.putString(key, value);
	}

	public final void putObject(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * A missing key reads as -1.
	 */
	public final int getInt(String key) {
		return bundle.getInt(key, -1);
	}

	public final String getString(String key, String defaultValue) {
		return bundle.getString(key, defaultValue);
	}

	public final boolean contains(String key) {
		if (bundle.containsKey(key)) {
			return true;
		}
		return values.containsKey(key);
	}

	/**
	 * If a key is in both storages, one call removes only the Bundle entry.
	 */
	public final void remove(String key) {
		if (bundle.containsKey(key)) {
			bundle.remove(key);
		} else if (values.containsKey(key)) {
			values.remove(key);
		}
	}

	/**
	 * Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the result.
	 */
	public final <T> T getValue(String key) {
		return (T) values.get(key);
	}
}
