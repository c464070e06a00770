package com.solsatra.qpbrowser.webViewVideo.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the one open video-history database of the process. The start hands in its
 * ConfigurationHelper through init; until then getDatabase returns null.
 */
public class VideoDbManager {
    private static final VideoDbManager instance = new VideoDbManager();
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance.helper == null) {
            instance.helper = helper;
        }
    }

    public static VideoDbManager getInstance() {
        return instance;
    }

    /** The open database, or null when it can't be opened. */
    public synchronized SQLiteDatabase getDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            return database;
        } catch (Exception e) {
            return null;
        }
    }
}
