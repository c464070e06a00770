package com.solsatra.qpbrowser.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the one open record database (history, bookmarks, home sites, scripts) of the process.
 * The start hands in its RecordDbHelper through init; until then getDatabase returns null.
 */
public class DatabaseManager {
    private static final DatabaseManager instance = new DatabaseManager();
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance.helper == null) {
            instance.helper = helper;
        }
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Each call counts as one user of the database until its closeDatabase. Null when it can't
     * be opened.
     */
    public synchronized SQLiteDatabase getDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            openCount++;
            return database;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The database is closed once every getDatabase has had its closeDatabase.
     */
    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }

    /** Closes the database now, whoever still uses it. */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        openCount = 0;
    }
}
