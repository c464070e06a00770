package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.newProcess(context, "http://127.0.0.1:1");
        reopen();
    }

    /** A new process: the manager and helper are made again over the same file. */
    private DownloadStore reopen() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseManager old = (DatabaseManager) instance.get(null);
        if (old != null) old.getDatabase().close();
        instance.set(null, null);
        DatabaseManager.init(new DatabaseHelper(context));
        return new DownloadStore(DatabaseManager.getInstance(context).getDatabase(), context);
    }

    @Test
    public void recordsSurviveARestartOfTheStore() throws Exception {
        DownloadStore store = reopen();
        DownloadEntity file = new DownloadEntity("http://dl.example/a.apk");
        file.FileName = "a.apk";
        file.totalSize = 1234;
        int id = store.saveFileDownload(file);
        VideoTaskItem video = new VideoTaskItem("http://v.example/m.m3u8", 1);
        video.setFileName("m.mp4");
        store.saveVideoTask(video);
        video.setTaskState(5);
        video.setPercent(100f);
        store.updateVideoProgress(video);

        store = reopen();
        DownloadEntity kept = store.getUnfinishedFiles(3).get(0);
        assertEquals(id, kept.Notifiid);
        assertEquals("a.apk", kept.FileName);
        assertEquals(1234, kept.totalSize);
        assertEquals("http://v.example/m.m3u8", store.getCompletedVideos().get(0).getUrl());
        assertEquals(5, store.getVideoTaskState("http://v.example/m.m3u8"));
    }

    @Test
    public void anOldDatabaseIsUpgradedToTheCurrentSchema() throws Exception {
        for (int version = 1; version <= 4; version++) {
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE filedownload (id integer primary key autoincrement, url varchar(100), totalsize INTEGER,"
                    + "downloadsize INTEGER default 0, filename varchar(100), firsttimestamp LONG, lasttimestamp LONG, status TINYINT"
                    + (version >= 2 ? ",ifpause INTEGER,connecttype INTEGER" : "")
                    + (version >= 3 ? ",downloadtype INTEGER default 0,packagename varchar(100),versionname varchar(100),versioncode varchar(100),gameid varchar(100)" : "")
                    + (version >= 4 ? ",gamename varchar(100)" : "") + ")");
            new DatabaseHelper(context).onUpgrade(db, version, 5);
            Cursor columns = db.rawQuery("select * from filedownload", null);
            assertEquals("from version " + version, 16, columns.getColumnCount());
            columns.close();
            db.rawQuery("select taskstate, percent from videodownload", null).close();
            db.close();
        }
    }
}
