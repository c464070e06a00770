package com.tormetra.publiccode.noveltranscode.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.tormetra.publiccode.util.ConfigPrefs;

import java.io.File;

/**
 * Opens the reading-mode book database (book.db), placed like captcha.db: the public folder when
 * isRoot, else (or with storage permission state 2) the app's own external folder.
 */
public class BookDatabaseFactory extends SQLiteOpenHelper {

    private BookDatabaseFactory(Context context, String name) {
        super(context, name, null, 1);
    }

    public static SQLiteOpenHelper create(Context context, boolean isRoot) {
        String name = "book.db";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = isRoot && ConfigPrefs.getStoragePermission(context) != 2
                    ? new File(Environment.getExternalStorageDirectory(), "haowangzhi/publicbrowser/.Db")
                    : new File(context.getExternalFilesDir(""), "haowangzhi/packagename/.Db");
            dir.mkdirs();
            name = new File(dir, name).getPath();
        }
        return new BookDatabaseFactory(context, name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS book (id INTEGER PRIMARY KEY AUTOINCREMENT, urlkey text UNIQUE, "
                + "url text, title text, timestamp long default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
