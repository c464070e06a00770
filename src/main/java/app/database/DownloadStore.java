/*
 * Keeps download records in a SQLite database across four tables, matching rows by URL.
 * filedownload holds one row per file, filedownlog holds each thread's downloaded length keyed by
 * URL and thread id, fileLen is cleared along with it, and videodownload holds video tasks. File
 * rows are created by saveFileDownload and thread rows by saveThreadLengths; the update methods
 * only change rows that already exist, so those saves must run first. Every method catches its own
 * exceptions and reports failure only through a false, zero, -2 or empty result. All methods
 * except the two rename methods are synchronized on the instance.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.util.RemoteConfigApi;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;

import app.download.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the file and video download records kept in the local database.
 */
public class DownloadStore {
    /**
     * May be null; the pause, progress, rename and thread-length updates test for that, while the
     * other methods call it directly and let the resulting exception fall into their own catch.
     */
    private SQLiteDatabase database;
    /**
     * Used only as the tag for Logger warnings.
     */
    private final String tag = DownloadStore.class.getSimpleName();
    /**
     * Used only when saveFileDownload passes it to RemoteConfigApi after inserting a new file row.
     */
    private Context context;

    /**
     * Stores both references as given; no table is created or checked here.
     */
    public DownloadStore(SQLiteDatabase database, Context context) { //获取数据库连接实例
        this.database = database;
        this.context = context;
    }

    /**
     * Update the downloadIfPause and the downloadConnecttype of a row in the database
     *
     * @param isWifi 为 true 时 connecttype 写入 0，否则写入 1
     */
    public synchronized boolean updateVideoPause(final int downloadIfPause, final String downloadUrl, Boolean isWifi) {
        //更新某条数据的暂停状态
        int connwifi = isWifi ? 0 : 1;
        // Stays false only when execSQL throws; with a null database it becomes true below.
        boolean result = false;
        if (database != null) {
            try {
                // Updates every videodownload row with this URL; if no row matches, execSQL still
                // succeeds and the method returns true.
                database.execSQL("update videodownload set ifpause=?,connecttype=? where url=?", new Object[]{downloadIfPause, connwifi, downloadUrl});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no database nothing is written, and the method still reports true.
            result = true;
        }
        return result;
    }

    /**
     * Update the downloadsize and percent and taskstate of a row in the database
     *
     * @param videoTaskItem    视频任务
     */
    public synchronized boolean updateVideoProgress(final VideoTaskItem videoTaskItem) { //更新数据库：更新某条数据的下载进度和状态
        // Same result rules as updateVideoPause: false only when the statement throws.
        boolean result = false;
        if (database != null) {
            try {
                // lasttimestamp is set to the current time, which is the column both video list
                // queries sort on, so a task whose progress changed moves to the front of its
                // list.
                database.execSQL(
                        "update videodownload set downloadsize=?,percent=?,taskstate=?,lasttimestamp=? where url=?",
                        new Object[]{videoTaskItem.getDownloadSize(), videoTaskItem.getPercent(), videoTaskItem.getTaskState(), System.currentTimeMillis(), videoTaskItem.getUrl()});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Update the downloadIfPause and the downloadConnecttype of a row in the database
     *
     * @param isWifi 为 true 时 connecttype 写入 0，否则写入 1
     */
    public synchronized boolean updateFilePause(final int downloadIfPause, final String downloadUrl, Boolean isWifi) {//更新某条数据的暂停状态(ifpause + connecttype)
        //更新某条数据的暂停状态
        int connwifi = isWifi ? 0 : 1;
        // Same result rules as updateVideoPause, applied to filedownload instead of videodownload.
        boolean result = false;
        if (database != null) {
            try {
                // Changes only the pause flag and connection type; status, size and timestamps are
                // left as they are.
                database.execSQL("update filedownload set ifpause=?,connecttype=? where url=?", new Object[]{downloadIfPause, connwifi, downloadUrl});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Delete the thread progress and file length records of a download
     *
     * @param downloadUrl the entity url of download
     */
    public synchronized void deleteFileLogs(String downloadUrl) {//删除多线程下载的线程记录和文件长度记录
        // There is no null check on the database, and any exception is dropped silently; if the
        // first delete throws, the fileLen delete is skipped.
        try {
            //数据库中删除多个线程
            database.execSQL("delete from filedownlog where downpath=?", new Object[]{downloadUrl});
            //数据库中删除文件长度
            database.execSQL("delete from fileLen where downpath=?", new Object[]{downloadUrl});
        } catch (Exception e) {
        }
    }

    /**
     * Delete a download task and its records in the database
     *
     * @param downloadEntity
     * @return 返回是否删除成功
     */
    public synchronized boolean deleteFileTask(DownloadEntity downloadEntity) {//删除某条任务
        // A failure here is only printed; it does not affect the result, which depends solely on
        // the second block.
        try {
            //任务记录
            database.execSQL("delete from filedownload where url = ?", new Object[]{downloadEntity.Url});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thread rows and length rows are deleted in the same block, so if the first of the
        // two deletes throws, the second is skipped and false is returned.
        try {
            //多线程数据
            database.execSQL("delete from filedownlog where downpath=?", new Object[]{downloadEntity.Url});
            //长度
            database.execSQL("delete from " + "fileLen" + " where downpath=?", new Object[]{downloadEntity.Url});
        } catch (Exception e) {
            Logger.logWarning(tag, e.toString());
            return false;
        }
        return true;
    }

    /**
     * 删除视频任务记录 by the download url
     *
     * @param videoTaskItem
     * @return 是否删除成功
     */
    public synchronized boolean deleteVideoTask(VideoTaskItem videoTaskItem) {
        try {
            // Returns true even when no row had this URL, since a delete that matches nothing is
            // not an error.
            database.execSQL("delete from videodownload where url = ?", new Object[]{videoTaskItem.getUrl()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 数据库中读取的为下载完成的任务列表
     *
     * @param downloadType 要读取的下载类型
     * @return 返回包含下载实体的数组记录
     */
    public synchronized ArrayList<DownloadEntity> getCompletedFiles(int downloadType) {
        // Filled in order of the query; an exception part-way leaves the entities read before it
        // and still returns the list.
        ArrayList<DownloadEntity> downlist = new ArrayList<DownloadEntity>(); //记录
        Cursor cursor = null;
        try {
            //数据库中查找状态=1005 下载完成的
            cursor = database.rawQuery("select * from filedownload where status=1005 order by lasttimestamp desc", null);
            while (cursor.moveToNext()) //读取数据库一条一条下载的数据
            {
                DownloadEntity entity = new DownloadEntity(); //数据实体
                entity.Notifiid = cursor.getInt(cursor.getColumnIndex("id"));
                entity.Url = cursor.getString(cursor.getColumnIndex("url")); //下载链接
                entity.FileName = cursor.getString(cursor.getColumnIndex("filename")); //文件名
                entity.totalSize = cursor.getInt(cursor.getColumnIndex("totalsize")); //文件大小
                entity.firstTimestamp = cursor.getLong(cursor.getColumnIndex("firsttimestamp")); //开始下载时间
                entity.lastTimestamp = cursor.getLong(cursor.getColumnIndex("lasttimestamp")); //最后更新时间
                entity.state = cursor.getInt(cursor.getColumnIndex("status")); //状态 1005

                entity.packgeName = cursor.getString(cursor.getColumnIndex("packagename")); //包名
                String resid = cursor.getString(cursor.getColumnIndex("gameid")); //gameid
                // gameid is read as text: null gives 0, and non-numeric text throws, which ends
                // the scan in the catch below with only the entities already added.
                entity.id = resid == null ? 0 : Integer.parseInt(resid);
                String gamename = cursor.getString(cursor.getColumnIndex("gamename"));
                entity.gameName = gamename == null ? "" : gamename; //读出来game name
                entity.versionName = cursor.getString(cursor.getColumnIndex("versionname")); //读出来verson name
                entity.versionCode = cursor.getString(cursor.getColumnIndex("versioncode")); //读出来verson code
                entity.downloadType = cursor.getInt(cursor.getColumnIndex("downloadtype")); //get download type
                // Filtering happens in Java after each row is read, and there is no catch-all
                // value here. For example, with downloadType 1 and completed rows of types 1, 2
                // and 1, two entities are returned.
                if (downloadType == entity.downloadType) { //只保留指定的downloadType
                    downlist.add(entity); //记录
                }
            }
        } catch (Exception ex) {
            // Failures are logged as a warning instead of thrown, so callers get a possibly
            // shorter list.
            Logger.logWarning(tag, ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downlist;
    }

    /**
     * Get the unfinished ones downloader files
     *
     * @param downloadType 要读取的下载类型，3 表示全部
     * @return ArrayList<DownloadEntity>downlist
     */
    public synchronized ArrayList<DownloadEntity> getUnfinishedFiles(int downloadType) {
        // Holds every file whose status is not 1005, including paused ones, with the pause and
        // connection flags that getCompletedFiles does not read.
        ArrayList<DownloadEntity> downlist = new ArrayList<DownloadEntity>(); //下载实体entity的列表
        Cursor cursor = null;
        Cursor downcursor = null;
        try {
            //数据库查找状态不是1005的文件
            cursor = database.rawQuery("select * from filedownload where status!=1005 order by lasttimestamp desc", null);
            while (cursor.moveToNext()) {
                DownloadEntity entity = new DownloadEntity();
                entity.Notifiid = cursor.getInt(cursor.getColumnIndex("id")); //id
                entity.Url = cursor.getString(cursor.getColumnIndex("url")); //url
                entity.FileName = cursor.getString(cursor.getColumnIndex("filename")); //filename
                entity.totalSize = cursor.getInt(cursor.getColumnIndex("totalsize")); //totalsize
                entity.packgeName = cursor.getString(cursor.getColumnIndex("packagename")); //packagename
                entity.versionName = cursor.getString(cursor.getColumnIndex("versionname")); //versionname
                entity.versionCode = cursor.getString(cursor.getColumnIndex("versioncode")); //versioncode
                String gamename = cursor.getString(cursor.getColumnIndex("gamename"));
                entity.gameName = gamename == null ? "" : gamename; //gamename
                String resid = cursor.getString(cursor.getColumnIndex("gameid"));
                // Running total of this file's thread lengths, reset for each file row.
                int dw = 0;
                // Same gameid rule as getCompletedFiles: null gives 0 and non-numeric text stops
                // the whole scan.
                entity.id = resid == null ? 0 : Integer.parseInt(resid);

                entity.downloadType = cursor.getInt(cursor.getColumnIndex("downloadtype")); //downloadtype
                entity.firstTimestamp = cursor.getLong(cursor.getColumnIndex("firsttimestamp")); //firsttimestamp
                entity.lastTimestamp = cursor.getLong(cursor.getColumnIndex("lasttimestamp")); //lasttimestamp
                entity.state = cursor.getInt(cursor.getColumnIndex("status")); //status

                entity.ifPause = cursor.getInt(cursor.getColumnIndex("ifpause")); //ifpause
                entity.connectType = cursor.getInt(cursor.getColumnIndex("connecttype"));//connecttype
                // The previous file's thread cursor is closed before a new one is opened, so at
                // most one inner cursor is open at a time.
                if (downcursor != null) {
                    downcursor.close();
                }
                //从filedownlog中累加各线程已下载的长度
                downcursor = database.rawQuery("select downlength from filedownlog where downpath=?", new String[]{entity.Url});
                while (downcursor.moveToNext()) {
                    dw += downcursor.getInt(downcursor.getColumnIndex("downlength")); //读取该文件任务downlength
                }
                // downloadSize comes from the thread table, not from the downloadsize column that
                // updateFileState writes.
                entity.downloadSize = dw; //dw
                // 3 acts as a wildcard. For example, with downloadType 3, rows of types 1 and 2
                // are both kept, while with downloadType 2 only the type-2 row is kept.
                if (downloadType == entity.downloadType || downloadType == 3) { //只保留指定的downloadType
                    downlist.add(entity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both cursors are closed here, covering the case where an exception left the inner
            // one open.
            if (cursor != null) {
                cursor.close();
            }
            if (downcursor != null) {
                downcursor.close();
            }
        }
        return downlist;
    }

    /**
     * Get video download list
     *
     * @return 下载任务实体数组
     */
    public synchronized ArrayList<VideoTaskItem> getCompletedVideos() { //获取下载完成的视频列表

        // Returned even when the query fails, holding whatever rows were read before the failure.
        ArrayList<VideoTaskItem> list = new ArrayList<VideoTaskItem>();
        Cursor cursor = null;
        // Task state 5 marks a completed video; rows come newest-updated first.
        try {
            //taskstate = 5 表示该视频下载完成
            cursor = database
                    .rawQuery("select * from videodownload where taskstate = 5 order by lasttimestamp desc", null);
            while (cursor.moveToNext()) //对下载完成的视频记录一个一个分析
            {
                final String url = cursor.getString(cursor.getColumnIndex("url"));
                final String filename = cursor.getString(cursor.getColumnIndex("filename"));
                final long firsttimestamp = cursor.getLong(cursor.getColumnIndex("firsttimestamp"));
                final long lasttimestamp = cursor.getLong(cursor.getColumnIndex("lasttimestamp"));
                final int downsize = cursor.getInt(cursor.getColumnIndex("downloadsize"));
                final int ifpause = cursor.getInt(cursor.getColumnIndex("ifpause"));
                final int connecttype = cursor.getInt(cursor.getColumnIndex("connecttype"));
                final int taskstate = cursor.getInt(cursor.getColumnIndex("taskstate"));
                final float percent = cursor.getFloat(cursor.getColumnIndex("percent"));

                // Every task is built with the URL and the same fixed second constructor argument;
                // the rest of its fields are then copied from the row.
                final VideoTaskItem task = new VideoTaskItem(url, 1);
                task.setFileName(filename);
                task.setDownloadSize(downsize);
                task.setFirstTimestamp(firsttimestamp);
                // lasttimestamp is loaded as the download time, and saveVideoTask writes the
                // download time back into lasttimestamp, so the value survives a save and reload.
                task.setDownloadTime(lasttimestamp);
                task.setIfPause(ifpause);
                task.setConnectType(connecttype);
                task.setTaskState(taskstate);
                task.setPercent(percent);

                list.add(task);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Get the video that did not download the TASK
     *
     * @return 未下载完成的视频任务数组
     */
    public synchronized ArrayList<VideoTaskItem> getUnfinishedVideos() { //获取下载没有完成的视频列表
        // Mirrors getCompletedVideos with the opposite filter; there is no download-type filtering
        // for videos.
        ArrayList<VideoTaskItem> list = new ArrayList<VideoTaskItem>();
        Cursor cursor = null;
        try {
            // Every task state other than 5 is included, so paused and failed tasks appear as
            // well.
            cursor = database
                    .rawQuery(
                            new StringBuilder("select * from videodownload where taskstate != 5 order by lasttimestamp desc").toString(),
                            null);
            while (cursor.moveToNext()) {
                final String name = cursor.getString(cursor.getColumnIndex("url"));
                final String filename = cursor.getString(cursor.getColumnIndex("filename"));
                final long firsttimestamp = cursor.getLong(cursor.getColumnIndex("firsttimestamp"));
                final long lasttimestamp = cursor.getLong(cursor.getColumnIndex("lasttimestamp"));
                final int downsize = cursor.getInt(cursor.getColumnIndex("downloadsize"));
                final int ifpause = cursor.getInt(cursor.getColumnIndex("ifpause"));
                final int connecttype = cursor.getInt(cursor.getColumnIndex("connecttype"));
                final int taskstate = cursor.getInt(cursor.getColumnIndex("taskstate"));
                final float percent = cursor.getFloat(cursor.getColumnIndex("percent"));

                // Built the same way as in getCompletedVideos, so both lists hold tasks of the
                // same shape.
                final VideoTaskItem task = new VideoTaskItem(name, 1);
                task.setFileName(filename);
                task.setDownloadSize(downsize);
                task.setFirstTimestamp(firsttimestamp);
                task.setDownloadTime(lasttimestamp);
                task.setIfPause(ifpause);
                task.setConnectType(connecttype);
                task.setTaskState(taskstate);
                task.setPercent(percent);

                list.add(task);

            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * video downloaded/undownloaded
     *
     * @param url VideoTaskItem getUrl()
     * @return VideoTaskItem getTaskState(), -2 if no record is found
     */
    public synchronized int getVideoTaskState(String url) { //获取视频下载状态
        Cursor cursor = null;
        // -2 is returned when no row matches the URL or when the query throws.
        int status = -2;
        try {
            cursor = database
                    .rawQuery("select * from videodownload where url = ?", new String[]{url});
            // If several rows share the URL, the loop overwrites the state each time, so the last
            // row returned decides the result.
            while (cursor.moveToNext()) //取最后一条记录的状态
            {
                status = cursor.getInt(cursor.getColumnIndex("taskstate"));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * 读取各线程已下载的长度（threadid -> downlength）
     *
     * @param downloadUrl the entity url of download
     */
    public synchronized Map<Integer, Integer> getDownloadedLengths(String downloadUrl) {
        // Empty when the URL has no thread rows or when the query throws, since the exception is
        // dropped.
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{downloadUrl}); //从数据库中filedownlog中读取数据
            while (cursor.moveToNext()) { //从数据库中查询下载进度
                // Columns are read by position, which follows the select order: 0 is threadid and
                // 1 is downlength. A repeated thread id keeps the length of the later row.
                data.put(cursor.getInt(0), cursor.getInt(1));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Get a file id
     *
     * @param entity
     * @return 数据库中该url最后一条记录的id，没有则为0
     */
    public synchronized int getFileId(DownloadEntity entity) {
        Cursor cursor = null;
        // Stays 0 when the URL has no row or when the query throws.
        int fileid = 0;
        try {
            cursor = database.rawQuery("select * from filedownload where url=?", new String[]{entity.Url});
            // With several rows for one URL, the last one's id is taken, whereas saveFileDownload
            // takes the first.
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                fileid = cursor.getInt(cursor.getColumnIndex("id")); //读取该任务在数据库中的id
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileid;
    }

    /**
     * Data is initialized before a new data is downloaded,(1)fileDownload 更新或插入这一行(2)根据Url查找Id
     *
     * @param entity 下载实体属性
     * @return 数据库中的该任务的id
     */
    public synchronized int saveFileDownload(DownloadEntity entity) {
        // Returned as 0 if nothing could be read, so callers cannot tell a failure from a missing
        // row by this value alone.
        int id = 0;
        Cursor cursor = null;
        try {
            // Decides between update and insert by whether a row with this URL already exists.
            cursor = database.rawQuery("select * from filedownload where url=?", new String[]{entity.Url}); //在数据库中filedowload中查找该url的记录
            if (cursor.getCount() > 0) { //已经存在这条任务的记录，更新就是了
                cursor.moveToFirst();
                // The existing row's id is kept, so a restarted download reuses its database id.
                id = cursor.getInt(cursor.getColumnIndex("id")); //读取数据库中该任务的id
                // An existing row is reset: firsttimestamp becomes now and status becomes 1004.
                // gameid is written as text here but as an int on insert; downloadsize and
                // lasttimestamp are left untouched.
                database.execSQL("update filedownload set totalsize=?,filename=?,firsttimestamp=?,status=?,ifpause=?,connecttype=?,packagename=?,versionname=?,versioncode=?,gameid=?,downloadtype=?,gamename =? where url=?",
                        new Object[]{entity.totalSize, entity.FileName, System.currentTimeMillis(), 1004, entity.ifPause, entity.connectType, entity.packgeName, entity.versionName, entity.versionCode, entity.id + "", entity.downloadType, entity.gameName, entity.Url}); //更新
            } else { //新插入这条任务的信息
                //新插入这条游戏记录
                database.execSQL(
                        "insert into filedownload(url,totalsize,filename,firsttimestamp,status,ifpause,connecttype,packagename,versionname,versioncode,gameid,downloadtype,gamename) values(?,?,?,?,?,?,?,?,?,?,?,?,?) ",
                        new Object[]{entity.Url, entity.totalSize, entity.FileName, System.currentTimeMillis(), 1004, entity.ifPause, entity.connectType, entity.packgeName, entity.versionName, entity.versionCode, entity.id, entity.downloadType, entity.gameName});
                // Closed before the variable is reused for the second query, otherwise the first
                // cursor would never be closed.
                cursor.close();
                //查找新插入的这条游戏的索引
                cursor = database.rawQuery("select id from filedownload where url=?", new String[]{entity.Url});
                if (cursor.moveToFirst()) { //查找新插入的这条游戏的索引
                    id = cursor.getInt(cursor.getColumnIndex("id")); //读取索引
                }
                // Called only for a new row, with the context, URL and file name; re-saving an
                // existing URL skips this call.
                RemoteConfigApi.uploadRemoteFile(context,entity.Url,entity.FileName);
            }
        } catch (Exception e2) {
            // The exception is discarded, so the method returns whatever id it had read before the
            // failure.
            e2.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Creates a video task
     *
     * @param videoTaskItem
     */
    public synchronized void saveVideoTask(VideoTaskItem videoTaskItem) { //新建一个视频下载任务
        // Upserts by URL; the list and lookup methods read the rows this writes.
        Cursor cursor = null;
        try { //查找任务列表是否已经存在
            cursor = database
                    .rawQuery(
                            new StringBuilder("select * from videodownload where url=?").toString(),
                            new String[]{videoTaskItem.getUrl()});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // An existing row gets a new firsttimestamp, while lasttimestamp comes from the
                // task's download time; percent is not written here, only by updateVideoProgress.
                database.execSQL(
                        "update videodownload set filename =?,firsttimestamp =?,ifpause=?,connecttype=?,downloadsize = ?,taskstate = ?,lasttimestamp =? where url=?",
                        new Object[]{videoTaskItem.getFileName(),
                                System.currentTimeMillis(), videoTaskItem.getIfPause(), videoTaskItem.getConnectType(), videoTaskItem.getDownloadSize(),
                                videoTaskItem.getTaskState(), videoTaskItem.getDownloadTime(), videoTaskItem.getUrl()});
            } else { //插入数据
                // A new row has no percent value until updateVideoProgress sets one.
                database.execSQL(
                        "insert into videodownload(url,filename,firsttimestamp,ifpause,connecttype,downloadsize,taskstate,lasttimestamp) values(?,?,?,?,?,?,?,?) ",
                        new Object[]{videoTaskItem.getUrl(), videoTaskItem.getFileName(), System.currentTimeMillis(),
                                videoTaskItem.getIfPause(), videoTaskItem.getConnectType(), videoTaskItem.getDownloadSize(), videoTaskItem.getTaskState(), videoTaskItem.getDownloadTime()});
            }
        } catch (Exception e2) {
            Logger.logWarning(tag, e2.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * save the download thread lengths
     *
     * @param downloadUrl the entity url of download
     * @param threadLengths thread id -> thread downloaded length
     */ //插入multithreading download information
    public synchronized void saveThreadLengths(String downloadUrl, Map<Integer, Integer> threadLengths) {
        try {
            // All inserts for the URL are written together or not at all.
            database.beginTransaction(); // 开始事务
            try {
            for (Map.Entry<Integer, Integer> entry : threadLengths.entrySet()) { //遍历进度表
                // Only inserts rows: rows already present for this URL stay, and changing one
                // thread's length goes through updateThreadLength.
                database.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
                        new Object[]{downloadUrl, entry.getKey(), entry.getValue()}); //数据库表filedownlog中多线程下载数据中新插入
            }
            // Reached only when every insert succeeded; if one throws, this is skipped and
            // endTransaction rolls back the inserts.
            database.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
            } finally {
                // Runs even on failure, so the transaction is always closed before the catch below
                // logs the exception.
                database.endTransaction(); //结束事务
            }
        } catch (Exception ex) {
            Logger.logWarning(tag, ex.toString());
        }
    }

    /**
     * Update the file name
     *
     * @param downloadUrl the entity url of download
     * @param name the entity name of download
     */
    public boolean updateFileName(String downloadUrl, String name) {
        // This method is not synchronized, unlike the pause and progress updates.
        boolean result = false;
        if (database != null) {
            try {
                database.execSQL("update filedownload set filename = ? where url = ?", new Object[]{name, downloadUrl});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the pause updates, a null database gives false here.
        return result;
    }
    /**
     * Update the video file name
     *
     * @param downloadUrl the entity url of download
     * @param name the entity name of download
     */
    public boolean updateVideoFileName(String downloadUrl, String name) {
        // Same rules as updateFileName, applied to the videodownload table.
        boolean result = false;
        if (database != null) {
            try {
                database.execSQL("update videodownload set filename = ? where url = ?", new Object[]{name, downloadUrl});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Synchronous update threading progress
     *
     * @param downloadUrl the entity url of download
     * @param threadId  thread
     * @param downloadSize thread downloaded length
     */
    public synchronized void updateThreadLength(String downloadUrl, int threadId, int downloadSize) {
        // Silently does nothing when the database is null.
        if (database != null) {
            try {
                // Matches one thread of one URL; if saveThreadLengths has not inserted that row,
                // nothing changes and no error is raised.
                database.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?", new Object[]{downloadSize, downloadUrl, threadId});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Update the status of a row in the database
     *
     * @param downloadEntity
     * @return 是否更新成功
     */
    public synchronized boolean updateFileState(DownloadEntity downloadEntity) {
        // The status passed in is written as is, so marking a file with 1005 moves it from
        // getUnfinishedFiles to getCompletedFiles.
        try {
            // lasttimestamp becomes now, which moves the file to the front of both file lists.
            database.execSQL(
                    "update filedownload set status = ?,lasttimestamp=?,downloadsize=? where url = ?",
                    new Object[]{downloadEntity.state, System.currentTimeMillis(), downloadEntity.downloadSize, downloadEntity.Url});//更新文件下载进度
            return true;
        } catch (Exception e) {
            Logger.logWarning(tag, e.toString());
            return false;
        }
    }
}
