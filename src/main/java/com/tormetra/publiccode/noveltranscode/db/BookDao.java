package com.tormetra.publiccode.noveltranscode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.UrlEntity;

/**
 * The books saved from reading mode, one row per book key.
 */
public class BookDao {
    private final SQLiteDatabase db;

    public BookDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    public boolean isBookmarked(String urlKey) {
        return findBookId(urlKey) != null;
    }

    public void addBookmark(UrlEntity entity) {
        ContentValues values = new ContentValues();
        values.put("urlkey", entity.getUrlKey());
        values.put("url", entity.getUrl());
        values.put("title", entity.getTitle());
        values.put("timestamp", System.currentTimeMillis());
        // Saved again (the reader does so on each page): the row is updated, so the book keeps its id
        if (db.update("book", values, "urlkey = ?", new String[]{entity.getUrlKey()}) == 0) {
            db.insert("book", null, values);
        }
    }

    /** The id of the book saved under bookKey, or null. */
    public String findBookId(String bookKey) {
        try (Cursor cursor = db.rawQuery("SELECT id FROM book WHERE urlkey = ?", new String[]{bookKey})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
