package com.tormetra.publiccode.noveltranscode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormetra.publiccode.noveltranscode.database.BookDatabaseFactory;

/**
 * Process-wide holder of the book database. init at start-up fixes where it lives; without it the
 * app's own folder is used.
 */
public class BookDatabaseHelper {
    private static BookDatabaseHelper instance;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    private BookDatabaseHelper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new BookDatabaseHelper(helper);
        }
    }

    public static synchronized BookDatabaseHelper getInstance(Context context) {
        init(BookDatabaseFactory.create(context, false));
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /** Null when the database can't be opened. */
    public SQLiteDatabase getDatabase() {
        try {
            return openDatabase();
        } catch (Exception e) {
            return null;
        }
    }
}
