package com.solsatra.qpbrowser.webViewVideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The video history of ConfigurationHelper: one row per page.
 */
public class VideoHistoryDao {
    private final SQLiteDatabase db;

    public VideoHistoryDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    /** The stored play position in milliseconds, 0 when none. */
    public long getPlayTime(String pageUrl) {
        try (Cursor c = db.rawQuery("SELECT playtime FROM video WHERE pageurl = ?", new String[]{pageUrl})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** The video last played on this page, or null. */
    public String getReplayUrl(String pageUrl) {
        try (Cursor c = db.rawQuery("SELECT videourl FROM video WHERE pageurl = ?", new String[]{pageUrl})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void saveRecord(WebVideBean bean) {
        ContentValues values = new ContentValues();
        values.put("pageurl", bean.getPageUrl());
        values.put("videourl", bean.getVideoUrl());
        values.put("playtime", bean.getPlayTime());
        db.insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
