/*
 * Robolectric run of the download manager against a stub HTTP server. The store is seeded with
 * eight file tasks and two video tasks, and the manager activity is built from the browser. Then
 * three helpers run in a fixed order: the downloading tab, the downloaded tab, then the
 * categories. Each step depends on what the step before left behind, and the tab labels carry the
 * running counts. The fields store, folder and screen must be set before file(), row() and click()
 * are used.
 */
package com.solsatra.qpbrowser;

import static com.solsatra.qpbrowser.BrowserTestSupport.dialogWith;
import static com.solsatra.qpbrowser.BrowserTestSupport.texts;
import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.utils.LocalProxyUtils;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.tc.lib.entity.DownloadEntity;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.DatabaseManager;
import app.database.DownloadStore;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Each instance gets its own server; tearDown stops it after the activity controllers have
     * been ended.
     */
    private final StubServer server = StubServer.start();
    private DownloadStore store;
    private File folder;
    private ActivityController<BrowserActivity> browser;
    private ActivityController<DownloadManagerActivity> manager;
    private Activity screen;

    @After
    public void tearDown() throws Exception {
        BrowserTestSupport.end(manager, browser);
        server.stop();
    }

    /** A file task the app has recorded; finished ones are on disk unless missing. */
    private void file(String name, int size, boolean finished, boolean onDisk) throws Exception {
        // The URL points at the stub server's /files/ path, so a resume or a download-again later
        // fetches the bytes put there below.
        DownloadEntity entity = new DownloadEntity(server.baseUrl() + "/files/" + name);
        entity.FileName = name;
        entity.totalSize = size;
        entity.ifPause = 1;
        server.putFile(name, new byte[size]);
        // The task is saved first; a finished one then has its state rewritten by a second store
        // call.
        store.saveFileDownload(entity);
        if (finished) {
            entity.state = 1005;
            store.updateFileState(entity);
        }
        // With onDisk false the record stays but no file exists, as for gone.doc, which the
        // downloaded tab later marks as deleted.
        if (onDisk) Files.write(new File(folder, name).toPath(), new byte[size]);
        // The pause gives each task a distinct finish time, so the newest-first ordering checked
        // in categories() is deterministic.
        Thread.sleep(5);   // one finish time each
    }

    private static VideoTaskItem video(String url, int state) {
        VideoTaskItem item = new VideoTaskItem(url, 1);
        // The file name is the URL's tail, e.g. ".../files/clip.mp4" gives "clip.mp4".
        item.setFileName(url.substring(url.lastIndexOf('/') + 1));
        item.setTaskState(state);
        return item;
    }

    /** Lays the screen out as the phone draws it and returns its shown texts. */
    private static List<String> show(Activity activity) throws Exception {
        // Pending work runs first, then the tree is laid out at phone size so the RecyclerViews
        // create their child rows before the texts are read.
        BrowserTestSupport.idle(10);
        View root = activity.getWindow().getDecorView();
        CoreTestSupport.layout(root, 1080, 1920);
        return texts(root);
    }

    /** The shown row of the list that names the file. */
    private View row(int list, String name) throws Exception {
        // Only rows that are currently laid out are searched; the error message carries every
        // shown text to help locate a missing row.
        show(screen);
        RecyclerView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + show(screen));
    }

    /** The first text of each shown row, top to bottom. */
    private static List<String> names(Activity activity, int list) throws Exception {
        show(activity);
        RecyclerView rows = activity.findViewById(list);
        List<String> names = new ArrayList<>();
        // Reads only the name view of each row, so other texts in the row do not affect the order
        // being compared.
        for (int i = 0; i < rows.getChildCount(); i++) names.add(((TextView) rows.getChildAt(i).findViewById(
                R.id.download_detail_item_layout_tv_name)).getText().toString());
        return names;
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        // Idling after the click lets posted UI work finish before the next assertion reads the
        // screen.
        BrowserTestSupport.idle(10);
    }

    private void tabs(String downloading, String downloaded) throws Exception {
        // Polls until both tab labels match, because the counts in parentheses update
        // asynchronously after downloads and deletes.
        waitFor(() -> ((TextView) screen.findViewById(R.id.activity_download_manager_downloading)).getText().equals(downloading)
                && ((TextView) screen.findViewById(R.id.activity_download_manager_downloaded)).getText().equals(downloaded));
    }

    @Test
    public void theManagerListsActiveAndFinishedDownloadsAndTheirCategories() throws Exception {
        browser = BrowserTestSupport.start(server, null, true);
        Activity activity = browser.get();
        store = new DownloadStore(DatabaseManager.getInstance(activity).getDatabase(), activity);
        // The app's folder for finished files; file() writes there when onDisk is true.
        folder = new File(AppConstants.sdcardPath + "haowangzhi/" + activity.getPackageName());
        file("f.txt", 5000, true, true);
        // Together with the lines around it this makes 8 file tasks: 7 finished (f.txt, five
        // one-kind files, gone.doc) and paused.txt unfinished.
        for (String name : new String[]{"a.apk", "b.mp3", "c.pdf", "d.zip", "e.bin"}) file(name, 10, true, true);
        file("gone.doc", 2000, true, false);
        file("paused.txt", 3000, false, false);
        server.putFile("clip.mp4", new byte[100]);
        store.saveVideoTask(video(server.baseUrl() + "/files/clip.mp4", 3));   // was loading when the app closed
        VideoTaskItem done = video("http://videos.example/done.mp4", 5);
        store.saveVideoTask(done);
        // The finished video counts as cached when a file exists at downloadDir/MD5(url)/1, so one
        // is created; both mkdirs and createNewFile must succeed.
        File cached = new File(VideoDownloadManager.getInstance().getDownloadDir(), LocalProxyUtils.computeMD5(done.getUrl()) + "/1");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        manager = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent(activity, DownloadManagerActivity.class)).setup();
        screen = manager.get();
        downloadingTab();
        downloadedTab();
        categories();
    }

    /** Active file and video tasks: pause, resume (the file then moves to "downloaded") and delete. */
    private void downloadingTab() throws Exception {
        // Downloading 2 = paused.txt + clip.mp4; downloaded 8 = 7 finished files + the done video.
        tabs("正缓存下载(2)", "已缓存下载(8)");
        // a row (inflated with no parent) spans the list as RecyclerView measures it, and shows its name and progress
        View clip = row(R.id.downloading_listView, "clip.mp4");
        assertTrue(clip.findViewById(R.id.download_name).getWidth() > 0 && clip.findViewById(R.id.download_progress).getWidth() > 0);
        // Measuring with AT_MOST 1080 and getting 1080 back shows the row fills the list's width
        // rather than wrapping its content.
        clip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), 0);
        assertEquals(1080, clip.getMeasuredWidth());
        // The row is looked up again after each action because row() lays the list out anew and
        // the views may be rebound.
        row(R.id.downloading_listView, "clip.mp4").findViewById(R.id.download_action_button).performClick();
        assertTrue(texts(row(R.id.downloading_listView, "clip.mp4")).contains("已暂停"));
        // Resuming paused.txt fetches it from the stub server: the counts move from (2, 8) to (1,
        // 9) and the file on disk is 3000 bytes.
        row(R.id.downloading_listView, "paused.txt").findViewById(R.id.download_action_button).performClick();
        tabs("正缓存下载(1)", "已缓存下载(9)");
        assertEquals(3000, new File(folder, "paused.txt").length());
        // Reselects the downloading tab so that its list is the one shown before the long press.
        click(R.id.activity_download_manager_downloading);
        // A long press selects the row, the delete action opens a confirm dialog, and confirming
        // it removes the video task from both the list and the store.
        row(R.id.downloading_listView, "clip.mp4").findViewById(R.id.itemDownLoadLayoutId).performLongClick();
        click(R.id.linear_download_cancel);
        dialogWith(R.id.dialog_confirm_sure2).findViewById(R.id.dialog_confirm_sure2).performClick();
        tabs("正缓存下载(0)", "已缓存下载(9)");
        assertTrue(store.getUnfinishedVideos().isEmpty());
    }

    /** Finished files open, rename (not to an empty name), share and delete; a missing one downloads again. */
    private void downloadedTab() throws Exception {
        click(R.id.activity_download_manager_downloaded);
        row(R.id.downloaded_listView, "c.pdf").findViewById(R.id.rl_item_download).performClick();
        // Tapping a finished file opens it with an intent typed by its extension.
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());
        row(R.id.downloaded_listView, "c.pdf").findViewById(R.id.rl_item_download).performLongClick();
        // The empty name comes first: the input still shows c.pdf on the second pass, so the empty
        // rename changed nothing, and only report.pdf takes effect.
        for (String name : new String[]{"", "report.pdf"}) {
            click(R.id.linear_download_select_rename);
            Dialog rename = dialogWith(R.id.edit_download_filename);
            EditText input = rename.findViewById(R.id.edit_download_filename);
            assertEquals("c.pdf", input.getText().toString());
            input.setText(name);
            rename.findViewById(R.id.btn_download_filename_exit).performClick();
        }
        // The rename moves the file on disk, not just the label.
        assertTrue(new File(folder, "report.pdf").exists() && !new File(folder, "c.pdf").exists());
        click(R.id.linear_select_download_shape);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        click(R.id.linear_download_cancel);
        dialogWith(R.id.dialog_confirm_sure2).findViewById(R.id.dialog_confirm_sure2).performClick();
        // Deleting the selected report.pdf takes the downloaded count from 9 to 8 and removes the
        // file from disk.
        tabs("正缓存下载(0)", "已缓存下载(8)");
        assertFalse(new File(folder, "report.pdf").exists());
        click(R.id.cancel_download);
        View gone = row(R.id.downloaded_listView, "gone.doc");
        // gone.doc has a record but no file, so its row is marked as deleted.
        assertTrue(texts(gone).contains("已删除"));
        gone.findViewById(R.id.rl_item_download).performClick();
        BrowserTestSupport.idle(10);
        dialogWith(R.id.tv_again_download).findViewById(R.id.tv_again_download).performClick();
        // Downloading again refetches the 2000 bytes; the counts stay (0, 8) because the existing
        // record is reused.
        waitFor(() -> new File(folder, "gone.doc").length() == 2000);
        tabs("正缓存下载(0)", "已缓存下载(8)");
    }

    /** Counts by kind; a kind opens its list, sorted by date, name and size. */
    private void categories() throws Exception {
        // Kinds after the earlier steps: a.apk, done.mp4, b.mp3, the three documents f.txt,
        // paused.txt and gone.doc, d.zip, and e.bin under the other kind.
        click(R.id.activity_download_manager_file_manager);
        List<String> shown = show(screen);
        // The sublist runs two past 其它 so that its count is included.
        assertEquals(Arrays.asList("安装包", "1项", "视频", "1项", "音频", "1项", "文档", "3项", "压缩文件", "1项", "其它", "1项"),
                shown.subList(shown.indexOf("安装包"), shown.indexOf("其它") + 2));
        row(R.id.downloaded_file_manager_recyclerview, "文档").performClick();
        // The detail screen is built from the intent the category row started.
        Activity detail = Robolectric.buildActivity(DownloadDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        int list = R.id.activity_download_detail_recyclerView;
        // gone.doc was downloaded again last, paused.txt was resumed in the downloading tab, and
        // f.txt was seeded first.
        assertEquals(Arrays.asList("gone.doc", "paused.txt", "f.txt"), names(detail, list));   // newest first
        detail.findViewById(R.id.activity_download_detail_top_name_rb).performClick();
        // Name order here runs from p to g to f.
        assertEquals(Arrays.asList("paused.txt", "gone.doc", "f.txt"), names(detail, list));
        detail.findViewById(R.id.activity_download_detail_top_size_rg).performClick();
        // Size order here runs 5000, 3000, 2000 bytes.
        assertEquals(Arrays.asList("f.txt", "paused.txt", "gone.doc"), names(detail, list));
        detail.findViewById(R.id.activity_download_detail_iv).performClick();   // the other way round
        // The reversed size order runs 2000, 3000, 5000, which here coincides with the date order.
        assertEquals(Arrays.asList("gone.doc", "paused.txt", "f.txt"), names(detail, list));
    }
}
