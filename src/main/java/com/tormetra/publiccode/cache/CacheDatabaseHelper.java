/*
 * Opens the SQLite file that CacheDao works on, using an absolute path on external storage when it
 * is mounted and otherwise the bare file name, which SQLiteOpenHelper resolves inside the app's
 * default database directory. Both factory methods share one static instance, so whichever runs
 * first fixes the path and later calls, with any arguments, get that same helper back. onCreate
 * builds all five tables for a new file at schema version 2, while onUpgrade only adds the three
 * page-rule tables to a file from an older version.
 */
package com.tormetra.publiccode.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.tormetra.publiccode.util.ConfigPrefs;

import java.io.File;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by both factory methods and never reset, so the first path chosen lasts for the life
     * of the process.
     */
    private static CacheDatabaseHelper instance;
    /**
     * Starts as the bare file name and is replaced by the full path when external storage is
     * mounted.
     */
    private static String databaseName = "captcha.db";

    public CacheDatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static CacheDatabaseHelper getInstance(Context context) {
        if (CacheDatabaseHelper.instance == null) {
            // Only with mounted storage are the directory created and the absolute path used;
            // otherwise the bare name is passed on unchanged.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                databaseName = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "haowangzhi" + File.separator + "publicbrowser" + File.separator + ".Db" + File.separator + databaseName;
                File file = new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "haowangzhi" + File.separator + "publicbrowser" + File.separator + ".Db" + File.separator);
                if (!file.exists()) {
                    // The result of mkdirs is ignored, so a folder that cannot be made shows up
                    // only when the database is first opened.
                    file.mkdirs();
                }
            }
            CacheDatabaseHelper.instance = new CacheDatabaseHelper(context,
                    databaseName, null, 2);
        }
        return CacheDatabaseHelper.instance;
    }

    /**
     * Like getInstance but picks the folder: a storage-permission value of 2 always uses the app's
     * external files folder, otherwise isRoot chooses between the shared external-storage root and
     * that app folder. For example, permission 2 with isRoot true still ends up under
     * getExternalFilesDir.
     */
    public static CacheDatabaseHelper getInstanceInDir(Context context, boolean isRoot) {
        if (CacheDatabaseHelper.instance == null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                databaseName = "captcha.db";
                String dirPath;
                if (ConfigPrefs.getStoragePermission(context) == 2) {
                    dirPath = String.valueOf(context.getExternalFilesDir("")) + File.separator + "haowangzhi" + File.separator + "packagename" + File.separator + ".Db" + File.separator;

                } else {
                    if (isRoot) {
                        dirPath = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "haowangzhi" + File.separator + "publicbrowser" + File.separator + ".Db" + File.separator;
                    } else {
                        dirPath = String.valueOf(context.getExternalFilesDir("")) + File.separator + "haowangzhi" + File.separator + "packagename" + File.separator + ".Db" + File.separator;
                    }
                }
                databaseName = dirPath + databaseName;
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            CacheDatabaseHelper.instance = new CacheDatabaseHelper(context,
                    databaseName, null, 2);
        }
        return CacheDatabaseHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; IF NOT EXISTS lets each statement pass when
        // its table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS captcha (id INTEGER PRIMARY KEY, "
                + "validatetype int default 0 ,timestamp long default 0"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS uncompleteverfy (id INTEGER PRIMARY KEY, "
                + "validatetype int default 0,checktime int default 0,checkcount int default 0"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS abppage (pageurl text PRIMARY KEY)");
        // SQLite column types are affinities, so the page URL column declared INTEGER still stores
        // non-numeric URLs as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS abpurl (pageurl INTEGER, md5 text, hitcount int, blockurl text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS abpcss (pageurl INTEGER, css text, hitcount int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when an existing file reports a version below 2; it creates only the page-rule
        // tables and leaves captcha and uncompleteverfy as they were.
        db.execSQL("CREATE TABLE IF NOT EXISTS abppage (pageurl text PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS abpurl (pageurl text, md5 text, hitcount int, blockurl text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS abpcss (pageurl text, css text, hitcount int)");
    }
}
