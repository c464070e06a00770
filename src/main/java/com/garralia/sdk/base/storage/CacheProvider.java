/*
 * Key-value storage with one shared default store and any number of named stores. getInstance
 * builds the shared store lazily from the SDK context. create picks either a shared-preferences
 * store or a native memory-mapped store from a type code. Every store offers the same put, get,
 * increment and remove operations on string keys. NOOP_CACHE is returned when no context is
 * available: its reads report absence or zero, and its writes are dropped.
 */
package com.garralia.sdk.base.storage;

import android.content.Context;

import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.nativeinterop.NativeLib;
import com.garralia.sdk.interfaces.exception.STTException;

import java.io.File;

public abstract class CacheProvider {
    /**
     * Reads return false, zero, an empty string or null whatever key or default is given, and
     * stampNow returns the current time without storing it.
     */
    public static CacheProvider NOOP_CACHE = new CacheProvider() {
        @Override
        public final CacheProvider open() {
            return this;
        }

        @Override
        public final boolean isReady() {
            return false;
        }

        @Override
        public final boolean contains2(String k) {
            return false;
        }

        @Override
        public final boolean remove2(String k) {
            return false;
        }

        @Override
        public final void clear2() {

        }

        @Override
        public final long stampNow(String k) {
            return System.currentTimeMillis();
        }

        @Override
        public final void putString(String k, String v) {

        }

        @Override
        public final void setString(String k, String v) {

        }

        @Override
        public final String getString2(String k, String def) {
            return "";
        }

        @Override
        public final int incrementInt(String k) {
            return 0;
        }

        @Override
        public final int getInt2(String k, int def) {
            return 0;
        }

        @Override
        public final long getLong2(String k) {
            return 0;
        }

        @Override
        public final File getDirectory() {
            return null;
        }


        @Override
        public final void putInt(String k, int v) {

        }

        @Override
        public final void putLong(String k, long v) {

        }

        @Override
        public final void setName(String n) {

        }
    };
    /**
     * Set by init and reused by every later call; it stays null until a context can be obtained.
     */
    static CacheProvider instance = null;

    public static CacheProvider getInstance() {
        // If the SDK context is missing, the error is printed and NOOP_CACHE is returned without
        // being stored, so a later call tries init again.
        if (instance == null) {
            try {
                init(SdkManager.requireContext());
            } catch (STTException ste) {
                ste.printStackTrace();
                return NOOP_CACHE;
            }
        }
        return instance;
    }

    public abstract CacheProvider open();

    public abstract boolean isReady();


    public static void init(Context context) {
        // A second init keeps the first store, even when it is given a different context.
        if (instance == null) {
            instance = new PrefsCache(context);
        }
    }

    public static CacheProvider create(Context context, String name) {
        // Uses the shared-preferences type code.
        return create(context, name, 4096);
    }

    public static boolean initNative(File dir) {
        // The result depends only on dir being non-null; the native call's own outcome is not
        // checked.
        if (dir == null) return false;
        NativeLib.stt4(dir.getAbsolutePath());
        return true;
    }

    // 4096 selects shared preferences, 8192 the native memory-mapped store
    public static CacheProvider create(Context context, String name, int type) {
        // Every name gets the "stt" prefix, so create(ctx, "abc", 8192) builds a memory-mapped
        // store named "sttabc". Any type other than 8192, including unknown codes, gives a
        // shared-preferences store.
        name = "stt" + name;
        CacheProvider cp;
        if (4096 == type) {
            cp = new PrefsCache(context);
            cp.setName(name);
        } else if (8192 == type) {
            cp = new MmapCache(context, name);
        } else {
            cp = new PrefsCache(context);
            cp.setName(name);
        }
        return cp;
    }

    public abstract void setName(String name);

    public abstract boolean contains2(final String k);

    public abstract boolean remove2(final String k);

    public abstract void clear2();

    public abstract long stampNow(final String k);

    public abstract void putString(final String k, final String v);

    public abstract void setString(final String k, final String v);

    public abstract String getString2(final String k, String def);

    public abstract int incrementInt(final String k);

    public abstract int getInt2(final String k, int def);

    public abstract long getLong2(final String k);

    public abstract File getDirectory();

    public abstract void putInt(final String k, final int v);

    public abstract void putLong(final String k, final long v);


}
