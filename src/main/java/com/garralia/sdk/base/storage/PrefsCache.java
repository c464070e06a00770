/*
 * Key-value store over Android SharedPreferences. It looks the preferences up by name on every
 * call, so setName affects all later reads and writes. Each write creates its own editor and saves
 * it through commitEditor. incrementInt reads through the overridable getInt2. getPrefsFile and
 * getDirectory derive the XML file location from the app's data directory.
 */
package com.garralia.sdk.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class PrefsCache extends CacheProvider {

    /**
     * Private and never reassigned in this class, so commitEditor always takes the commit path.
     */
    private int commitMode = 1;
    private Context context;
    /**
     * Package-visible so MmapCache can rename the store to its ".mmap" name.
     */
    String prefsName = "STT.DAPRODER";

    public PrefsCache(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isReady() {
        return getPrefs() != null;
    }

    @Override
    public final boolean contains2(final String k) {
        return getPrefs().contains(k);
    }

    @Override
    public final boolean remove2(final String k) {
        // commit writes synchronously and returns whether the write succeeded, and that value
        // becomes the result.
        return getPrefs().edit().remove(k).commit();
    }

    @Override
    public void clear2() {
        getPrefs().edit().clear().commit();
    }

    @Override
    public final void setName(final String n) {
        prefsName = n;
    }

    @Override
    public final long stampNow(String k) {
        // The same timestamp is both stored and returned, so a caller can compare it with later
        // getLong2 reads.
        long v = System.currentTimeMillis();
        putLong(k, v);
        return v;
    }

    @Override
    public final void putString(final String k, final String v) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putString(k, v);
        commitEditor(e);
    }

    @Override
    public final void setString(String k, String v) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putString(k, v);
        commitEditor(e);
    }

    @Override
    public String getString2(String k, String def) {
        String v = getPrefs().getString(k, def);
        return v;
    }

    @Override
    public int incrementInt(String k) {
        try {
            // A missing key reads as 0 and stores 1. Integer.MAX_VALUE plus one wraps to
            // Integer.MIN_VALUE. If reading or writing throws, the method returns -1.
            int v = getInt2(k, 0);
            int nv = v + 1;
            putInt(k, nv);
            return nv;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  -1;
    }

    @Override
    public File getDirectory() {
        File f = getPrefsFile();
        return f.getParentFile();
    }

    public File getPrefsFile() {
        // Example: the name "sttabc" maps to dataDir/shared_prefs/sttabc.xml, and getDirectory
        // returns that shared_prefs folder.
        String ai = context.getApplicationInfo().dataDir;
        File bi = new File(ai, "shared_prefs");
        File csv = new File(bi, prefsName + ".xml");
        return csv;
    }

    @Override
    public int getInt2(final String k, int def) {
        int v = getPrefs().getInt(k, def);
        return v;
    }

    @Override
    public final void putInt(final String k, final int v) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putInt(k, v);
        commitEditor(e);
    }

    @Override
    public void putLong(String k, long v) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putLong(k, v);
        commitEditor(e);
    }

    @Override
    public long getLong2(String k) {
        // Missing keys read as 0.
        long v = getPrefs().getLong(k, 0);
        return v;
    }

    @Override
    public final CacheProvider open() {
        // Fetches the preferences once so the named store is created before first use; the
        // returned object is discarded.
        getPrefs();
        return this;
    }

    private void commitEditor(SharedPreferences.Editor editor) {
        final int mode = commitMode;
        // Mode 2 would use apply, which returns at once and writes in the background; any other
        // value falls back to commit.
        if (1 == mode) {
            editor.commit();
        } else if (2 == mode) {
            editor.apply();
        } else {
            editor.commit();
        }

    }
}
