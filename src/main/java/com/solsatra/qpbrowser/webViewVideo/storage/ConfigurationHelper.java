package com.solsatra.qpbrowser.webViewVideo.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the video-history database: per page, the video last played there and where it stopped.
 */
public class ConfigurationHelper extends SQLiteOpenHelper {

    public ConfigurationHelper(Context context) {
        super(context, "video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video (pageurl TEXT PRIMARY KEY, videourl TEXT, playtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
