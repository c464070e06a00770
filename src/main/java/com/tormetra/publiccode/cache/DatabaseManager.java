/*
 * Process-wide holder that hands out one writable SQLiteDatabase from a single helper. It is
 * created by initialize with a given helper or lazily by getInstance from CacheDatabaseHelper, and
 * whichever runs first wins; getDatabase returns null instead of throwing when opening fails.
 */
package com.tormetra.publiccode.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger();
    private static DatabaseManager instance;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(CacheDatabaseHelper.getInstance(context));
        }
        return instance;
    }

    public static synchronized void initialize(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    private synchronized SQLiteDatabase openDatabase() {
        // openCount only grows, so the first call opens the database and later calls reopen only
        // while it is still null.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        } else if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase getDatabase() {
        try {
            return openDatabase();
        } catch (Exception e) {
            return null;
        }
    }
}
