/*
 * Runs DownloadService's manager end to end against a loopback FileServer. The tests check
 * callback events, the file on disk, DownloadStore records and notifications. setUp resets the
 * database singleton and file name, points downloads at a folder under external files, starts and
 * binds the service, and registers a callback that logs each event as a string. Downloads run off
 * the test thread, so the tests add tasks and then poll the event log with waitFor. File names
 * control the timing: "slow" files stretch a transfer to about two seconds, and "held" files block
 * until the test opens the server's latch.
 */
package com.tc.lib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.tc.lib.entity.DownloadEntity;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.database.DatabaseManager;
import app.database.DownloadStore;
import app.download.DownloadEnv;
import app.download.StorageInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks arrive on worker threads while the test thread reads, hence the copy-on-write
     * list. Entries read like "progress game.apk 300000".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private FileServer server;
    private File folder;
    private DownloadManager2 manager;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        CoreTestSupport.newProcess(context, "http://127.0.0.1:1");
        // Clearing the static instance makes DatabaseManager build a new one for this test's
        // context instead of keeping one from an earlier test.
        Field db = DatabaseManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        Field name = app.database.DatabaseHelper.class.getDeclaredField("dbName");   // a browser test may have moved it
        name.setAccessible(true);
        name.set(null, "file.db");
        folder = new File(context.getExternalFilesDir(null), "Download");
        // The download path ends with a separator so file names can follow it directly. Files land
        // in folder, where the tests read them back.
        DownloadEnv.getInstance().setHost(new StorageInfo() {
            public String getPackageName() { return context.getPackageName(); }
            public String getDownloadPath() { return folder.getPath() + File.separator; }
            public String getCustomPath() { return ""; }
        });
        // The service is created and started before binding, and its binder hands back the manager
        // the tests drive.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        manager = ((DownloadService.DownloadBinder) service.onBind(null)).getManager();
        manager.registerCallback("test", new DownloadCallback() {
            public void onStart(DownloadEntity e) { events.add("start " + e.FileName); }
            public void onPause(DownloadEntity e) { events.add("pause " + e.FileName); }
            public void onProgress(DownloadEntity e) { events.add("progress " + e.FileName + " " + e.downloadSize); }
            public void onResume(DownloadEntity e) { events.add("resume " + e.FileName); }
            public void onComplete(DownloadEntity e) { events.add("complete " + e.FileName); }
            public void onDelete(DownloadEntity e) { events.add("delete " + e.FileName); }
            public void onFail(DownloadEntity e, String message) { events.add("fail " + e.FileName); }
        });
    }

    @After
    public void tearDown() {
        // The manager is released before the server stops. stop() also opens the latch, so any
        // held request still waiting returns.
        manager.release();
        server.stop();
    }

    private DownloadEntity entity(String name) {
        // The file name doubles as the server path, so entity("x") downloads FileServer's file x
        // into folder/x.
        DownloadEntity entity = new DownloadEntity(server.url(name));
        entity.FileName = name;
        return entity;
    }

    private DownloadStore store() {
        return new DownloadStore(DatabaseManager.getInstance(context).getDatabase(), context);
    }

    @Test
    public void aFileIsDownloadedRecordedAndNotified() throws Exception {
        byte[] bytes = FileServer.bytes(300000);
        server.files.put("game.apk", bytes);
        DownloadEntity game = entity("game.apk");
        manager.addTask(game, context);
        CoreTestSupport.waitFor(() -> events.contains("complete game.apk"));

        assertTrue(events.contains("start game.apk"));
        // The progress event carries the full 300000 bytes, and the saved file matches the source
        // byte for byte.
        assertTrue(events.contains("progress game.apk 300000"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "game.apk").toPath()));
        // getCompletedFiles(0) returns the finished record, with the source url and the state code
        // asserted below.
        DownloadEntity record = store().getCompletedFiles(0).get(0);
        assertEquals(server.url("game.apk"), record.Url);
        assertEquals(1005, record.state);
        // Notifications are looked up by the Notifiid read from game after the download, and
        // waitFor polls until its text is the file name.
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // the progress notification (which opens the manager) gives way to the finished one
        CoreTestSupport.waitFor(() -> shadowOf(notifications).getNotification(game.Notifiid) != null
                && "game.apk".equals(shadowOf(notifications).getNotification(game.Notifiid).extras.getString("android.text")));
        assertTrue(shadowOf(notifications).getNotification(99997) != null);   // the service's own
    }

    @Test
    public void pauseResumeAndDelete() throws Exception {
        byte[] bytes = FileServer.bytes(200000);
        server.files.put("slow.bin", bytes);
        DownloadEntity slow = entity("slow.bin");
        manager.addTask(slow, context);
        // slow.bin goes out in 20 chunks 100 ms apart, so the pause lands while the transfer is
        // still running.
        CoreTestSupport.waitFor(() -> events.contains("start slow.bin"));

        manager.pauseTask(slow, context);
        assertTrue(events.contains("pause slow.bin"));
        // Once paused, the task counts as paused and not as downloading.
        assertEquals(1, manager.getPausedCount());
        assertFalse(manager.isDownloading(slow));

        // After resuming, the file completes whole, matching the source despite the stop in the
        // middle.
        manager.resumeTask(slow, context);
        assertTrue(events.contains("resume slow.bin"));
        CoreTestSupport.waitFor(() -> events.contains("complete slow.bin"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "slow.bin").toPath()));

        // Deleting a completed task also removes its record from the store.
        manager.deleteTask(slow, context);
        assertTrue(events.contains("delete slow.bin"));
        assertEquals(0, store().getCompletedFiles(0).size());
    }

    @Test
    public void aSecondTaskWaitsWhileTheFirstStartsAndAFailingUrlFails() throws Exception {
        server.files.put("held.bin", FileServer.bytes(1000));
        server.files.put("next.bin", FileServer.bytes(1000));
        DownloadEntity held = entity("held.bin");
        DownloadEntity next = entity("next.bin");
        manager.addTask(held, context);
        // held.bin blocks on the server until release, so the first task is stuck in its request
        // when the second is added.
        Thread.sleep(300);   // the worker is now asking for held.bin
        manager.addTask(next, context);
        // The second task waits while the first is stuck. After release both finish, and it is no
        // longer waiting.
        assertTrue(manager.isWaiting(next));
        server.release.countDown();
        CoreTestSupport.waitFor(() -> events.contains("complete held.bin") && events.contains("complete next.bin"));
        assertFalse(manager.isWaiting(next));

        DownloadEntity missing = entity("missing.bin");
        // The server has no missing.bin and answers 404, so the task reports a failure and its
        // entity holds the asserted state.
        manager.addTask(missing, context);
        CoreTestSupport.waitFor(() -> events.contains("fail missing.bin"));
        assertEquals(1004, missing.state);
    }

    @Test
    public void aFileLeftOnDiskIsDownloadedAgainWhole() throws Exception {
        byte[] bytes = FileServer.bytes(300000);
        server.files.put("again.bin", bytes);
        folder.mkdirs();
        // The stale copy is 1000 zero bytes under the same name. A download that resumed after
        // them would keep those zeros, so a full match shows the file was fetched from the start.
        Files.write(new File(folder, "again.bin").toPath(), new byte[1000]);   // an earlier, unfinished copy
        manager.addTask(entity("again.bin"), context);
        CoreTestSupport.waitFor(() -> events.contains("complete again.bin"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "again.bin").toPath()));
    }

    @Test
    public void tasksAddedWhileTheQueueIsFullAreDownloadedAndRecordedComplete() throws Exception {
        List<String> names = java.util.Arrays.asList("held0.bin", "held1.bin", "held2.bin", "held3.bin", "held4.bin", "held5.bin");
        for (String name : names) server.files.put(name, FileServer.bytes(1000));
        manager.addTask(entity(names.get(0)), context);
        Thread.sleep(300);   // the worker is now asking for held0.bin
        // Five more tasks are added while held0.bin blocks the worker. Each must still finish and
        // leave a completed record, six in all.
        for (String name : names.subList(1, names.size())) manager.addTask(entity(name), context);
        server.release.countDown();
        CoreTestSupport.waitFor(() -> names.stream().allMatch(name -> events.contains("complete " + name)));
        assertEquals(names.size(), store().getCompletedFiles(0).size());
    }
}
