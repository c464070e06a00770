package com.solsatra.qpbrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import app.download.AppPaths;
import app.download.DownloadEnv;

import java.io.File;

/**
 * Opens the record database that HistoryDao works on. Its file location comes from the static
 * dbName, so refreshDbPath must run before construction for the external path to apply.
 */
public class RecordDbHelper extends SQLiteOpenHelper {
    private static String dbName = "record.db";
    private final Context context;

    public RecordDbHelper(Context context) {
        super(context, dbName, null, 1);
        this.context = context;
    }

    /**
     * Runs only when external storage is mounted, and then puts the file beside the download
     * database: storage root, app folder, package name, ".Db". DownloadEnv.setHost must have run.
     */
    public static void refreshDbPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = AppPaths.storageRoot + AppPaths.appFolder + File.separator
                    + DownloadEnv.getInstance().getHost().getPackageName() + File.separator + ".Db";
            new File(dir).mkdirs();
            dbName = dir + File.separator + "record.db";
        }
    }

    /** False before the database is first opened, e.g. on a fresh install. */
    public boolean dbFileExists() {
        return context.getDatabasePath(getDatabaseName()).exists();
    }

    /**
     * url: history (type 1) and bookmark (type 2) rows, a bookmark folder has filetype 1 and its
     * timestamp is its children's parentfileid; sync 1 marks a bookmark not yet uploaded.
     * deleted: timestamps of deleted bookmarks not yet sent. label, site, page: the home page's
     * labels, server sites and shortcuts. suggestion: the server's search suggestions.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE url (timestamp INTEGER, title TEXT, url TEXT, type INTEGER, weight INTEGER,"
                + " orderby INTEGER, parentfileid INTEGER, filetype INTEGER, sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE deleted (timestamp INTEGER)");
        db.execSQL("CREATE TABLE label (title TEXT, url TEXT, icon TEXT, createtime TEXT, modifytime TEXT, sortindex INTEGER)");
        db.execSQL("CREATE TABLE site (position INTEGER, title TEXT, url TEXT, img TEXT, siteid INTEGER)");
        db.execSQL("CREATE TABLE page (url TEXT, title TEXT, icon TEXT, host TEXT, color TEXT, maxcount INTEGER)");
        db.execSQL("CREATE TABLE suggestion (title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE script (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, domain TEXT, jshtml TEXT,"
                + " switchtype INTEGER, downloadid INTEGER, addfrom INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
