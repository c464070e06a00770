/*
 * Storage that reads integers and strings from a native state object when the native core is
 * ready, and otherwise behaves as the inherited shared-preferences store. With native ready, the
 * constructor renames the store to its name plus ".mmap" and imports that file from a folder under
 * the app cache directory. Writes always go through the inherited shared-preferences methods. Long
 * values are rejected.
 */
package com.garralia.sdk.base.storage;

import android.content.Context;

import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.interfaces.exception.STTRuntimeException;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.view.ad2.ConfigReader;

import java.io.File;

public final class MmapCache extends PrefsCache {
    /**
     * Starts as ConfigReader.NOOP and is replaced only when the native core is ready; each
     * override checks isEnabled before using it.
     */
    ConfigReader nb;


    public MmapCache(Context context, String name) {
        super(context);
        this.nb = ConfigReader.NOOP;
        File dir = null;
        File tempname = null;
        if (SdkManager.isNativeReady()) {
            this.nb = SdkManager.getNativeCore().getState();
            File cacheRoot = context.getCacheDir();
            File nativeDir = new File(cacheRoot, "sttnvemp");
            // For example, "sttabc" becomes "sttabc.mmap", which is also the shared-preferences
            // name used by the inherited writes. Without native, the default preferences name is
            // kept.
            name = name + ".mmap";
            prefsName = name;

            dir = new File(nativeDir, "ci_cache");
            tempname = new File(dir, name);
            nb.importFile(context, nativeDir, name);
            Logger.debug("MPPEDDAPVIDER", "init nativeBuffer isReady = " + nb.isEnabled());
        }
        // Both stay null without native, so getDirectory and getPrefsFile then return null instead
        // of the inherited paths.
        cacheDir = dir;
        cacheFile = tempname;
    }

    /**
     * Field initializers run before the constructor body, so the values the constructor assigns
     * here are the ones kept.
     */
    File cacheDir = null;
    File cacheFile = null;

    @Override
    public final boolean isReady() {
        Logger.debug("MPPEDDAPVIDER", "raetr");
        return nb.isEnabled();
    }

    @Override
    public final void clear2() {
        if (nb.isEnabled()) {
            nb.hasKey(prefsName);
        }
        super.clear2();
    }

    /**
     * When native is enabled the count starts from its value and goes on in shared preferences,
     * where the inherited put methods write.
     */
    @Override
    public final synchronized int incrementInt(String k) {
        Logger.debug("MPPEDDAPVIDER", "inandgetcetr");
        if (nb.isEnabled()) {
            // Example: the native state holds 5 and the preferences lack k, so 6 is written to the
            // preferences. The next call finds 6 there and writes 7.
            int nv = super.getInt2(k, nb.getInt(prefsName, k, k, 0)) + 1;
            putInt(k, nv);
            return nv;
        }
        return super.incrementInt(k);
    }

    @Override
    public final File getDirectory() {
        return cacheDir;
    }

    @Override
    public final File getPrefsFile() {
        return cacheFile;
    }

    @Override
    public final long getLong2(String k) {
        // Long keys are not supported here, so stampNow, which stores through putLong, also throws
        // on this store.
        throw new STTRuntimeException("glong nsupot");
    }

    @Override
    public final void putLong(String k, long v) {
        throw new STTRuntimeException("ilong nsupot");
    }

    @Override
    public final synchronized int getInt2(String k, int def) {
        Logger.debug("MPPEDDAPVIDER", "gintetr, k = " + k);
        if (nb.isEnabled()) {
            // Reads from the native state under this store's name; the shared preferences are not
            // consulted while native is enabled.
            return nb.getInt(prefsName, k, k, def);
        }
        return super.getInt2(k, def);
    }

    @Override
    public final synchronized String getString2(String k, String def) {
        Logger.debug("MPPEDDAPVIDER", "gstringstr, k = " + k);
        if (nb.isEnabled()) {
            return nb.getString(prefsName, k, k, def);
        }
        return super.getString2(k, def);
    }
}
