/*
 * Opens the download database through SQLiteOpenHelper, after first moving its location under a
 * per-package folder on external storage. prepareDirs rewrites the static dbName into an absolute
 * path built from AppPaths and the host's package name. It either creates the new .Db folder or
 * copies the older shared Data folder into the package folder. The constructor reads dbName when
 * it runs, so prepareDirs has to be called first for the database to open at that path. onCreate
 * builds all four tables at the current schema, and onUpgrade walks older files forward step by
 * step.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import app.download.AppPaths;
import app.download.DownloadEnv;
import app.download.FileUtils;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Storage root plus app folder with a trailing separator; prepareDirs recomputes it to the
	 * same value.
	 */
	private static String rootDir = AppPaths.storageRoot + AppPaths.appFolder + File.separator;
	/**
	 * Plain file name until prepareDirs turns it into a full path; the constructor uses whatever
	 * it holds at that moment.
	 */
	private static String dbName = "file.db";
    /**
     * Older shared database folder, Data/.Db under the app folder; only its existence is checked,
     * to choose between creating the new folder and migrating into it.
     */
    private static String dbDir = AppPaths.storageRoot + AppPaths.appFolder + File.separator + "Data" + File.separator + ".Db" + File.separator;
    
    /**
     * Passes the current static dbName and schema version 5, so a file at any lower version goes
     * through onUpgrade on first open.
     */
    public DatabaseHelper(Context context) {
		/**
		 * 定义数据库版本号
		 */
		super(context, dbName, null, 5);
	}

	/**
	 * Does nothing unless external storage is mounted. The host must already be set in
	 * DownloadEnv, because its package name is read here. Example: package com.example gives
	 * dbName = root + appFolder + /com.example/.Db/file.db.
	 */
	public static void prepareDirs(){
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){//数据存放在SDCard上面

        	dbDir = AppPaths.storageRoot + AppPaths.appFolder
        			+ File.separator + "Data" + File.separator + ".Db" + File.separator;
        	rootDir = AppPaths.storageRoot + AppPaths.appFolder
            		+ File.separator;
        	String packname=DownloadEnv.getInstance().getHost().getPackageName();
        	// Reset before prefixing so that a second call does not nest the path inside the
        	// previous result.
        	dbName = "file.db";
        	dbName = rootDir+packname+File.separator+".Db"+File.separator+dbName;
        	
        	File dir = new File(dbDir);
        	// No old Data/.Db folder means there is nothing to migrate, so only the new
        	// per-package .Db folder is created, if it is missing.
        	if(!dir.exists()){
        		File newPath=new File(rootDir+packname+File.separator+".Db"+File.separator);
        		if(newPath.exists()){
        		}else{
        			newPath.mkdirs();
        		}
        	}else{
        		// The old folder exists but the new one does not, so the whole Data tree is copied
        		// into the package folder and Data/.Db/file.db arrives as <package>/.Db/file.db.
        		// Once the new folder exists, later calls skip the copy.
        		File newPath=new File(rootDir+packname+File.separator+".Db"+File.separator);
        		if(newPath.exists()){
        		}else{
        			String oldPath=AppPaths.storageRoot + AppPaths.appFolder
                			+ File.separator + "Data";
        			FileUtils.copyDirectory(oldPath, rootDir+packname);
        		}
        	}
        }
	}
	/**
	 * Runs only when no database file exists yet and creates every table in its version-5 shape,
	 * with no onUpgrade step afterwards; a column added in onUpgrade must also be added here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * 建立数据纪录字段，用于记录每个线程下载的文件长度；threadid：下载线程ID；downpath：下载路径；downlength：已下载长度
		 */
		db.execSQL("CREATE TABLE filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");

		/**
		 * 记录文件总长度
		 */
		db.execSQL("CREATE TABLE fileLen (downpath varchar(100), filelength INTEGER)");

		/**
		 * 记录下载任务：url，totalsize：文件总大小，downloadsize：已下载大小，filename：文件名称，
		 * ifpause：是否暂停，connecttype：连接类型
		 */
		db.execSQL("CREATE TABLE filedownload (id integer primary key autoincrement, url varchar(100), totalsize INTEGER,"
				+ "downloadsize INTEGER default 0, filename varchar(100), " +
				"firsttimestamp LONG," +
				"lasttimestamp LONG, " +
				"status TINYINT,ifpause INTEGER,connecttype INTEGER,downloadtype INTEGER default 0," +
				"packagename varchar(100)," +
				"versionname varchar(100)," +
				"versioncode varchar(100)," +
				"gameid varchar(100)," +
				"gamename varchar(100))");

		/**
		 * 视频下载任务
		 */
		db.execSQL("CREATE TABLE IF NOT EXISTS videodownload (id integer primary key autoincrement, url varchar(1000)," +
				"downloadsize INTEGER default 0, " +
				"filename varchar(100)," +
				"ifpause INTEGER," +
				"connecttype INTEGER, " +
				"downloadtype INTEGER default 0 ," +
				"firsttimestamp LONG," +
				"lasttimestamp LONG," +
				"taskstate INTEGER default 0," +
				"percent varchar(100))");

	}

	/**
	 * Each step takes the schema one version further, so any older version ends at the current one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative: a version-1 file passes all three blocks, a version-3 file only
		// the last. ADD COLUMN leaves existing rows NULL, or 0 where a DEFAULT is given.
		if (oldVersion < 2) { // 1 -》 2
			db.execSQL("ALTER TABLE filedownload ADD COLUMN ifpause INTEGER"); // 新增：是否暂停
			db.execSQL("ALTER TABLE filedownload ADD COLUMN connecttype INTEGER"); // 新增：连接类型
		}
		if (oldVersion < 3) { // 2 -》 3
			db.execSQL("ALTER TABLE filedownload ADD COLUMN downloadtype INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE filedownload ADD COLUMN packagename varchar(100)");
			db.execSQL("ALTER TABLE filedownload ADD COLUMN versionname varchar(100)");
			db.execSQL("ALTER TABLE filedownload ADD COLUMN versioncode varchar(100)");
			db.execSQL("ALTER TABLE filedownload ADD COLUMN gameid varchar(100)");
		}
		// The videodownload table below is created with IF NOT EXISTS on every upgrade, outside
		// any version check, so a version-4 file gains it and a file that already has it keeps it
		// unchanged.
		if (oldVersion < 4) { // 3 -》 4
			db.execSQL("ALTER TABLE filedownload ADD COLUMN gamename varchar(100)");
		}
		/**
		 * 视频下载任务
		 */
		db.execSQL("CREATE TABLE IF NOT EXISTS videodownload (id integer primary key autoincrement, url varchar(1000)," +
				"downloadsize INTEGER default 0," +
				" filename varchar(100)," +
				"ifpause INTEGER," +
				"connecttype INTEGER, " +
				"downloadtype INTEGER default 0 ," +
				"firsttimestamp LONG," +
				"lasttimestamp LONG," +
				"taskstate INTEGER default 0," +
				"percent varchar(100))");
	}

}
