/*
 * Robolectric run from a finished video download to the full-screen player. A finished portrait
 * video task is placed with its file where the video downloader keeps it. Tapping its row in the
 * category list must start VideoFullScreenPlayActivity. The test then builds that activity from
 * the intent and checks the static current Jzvd player: its parent, screen mode, state, source,
 * title, media engine and orientation. Last comes the back behaviour with the lock on and off.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.utils.LocalProxyUtils;
import com.solsatra.qpbrowser.view.JZMediaExo;
import com.solsatra.qpbrowser.webViewVideo.MyFullScreenJzvdStd;
import com.tormetra.publiccode.CoreTestSupport;

import cn.jzvd.Jzvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineVideoPlayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Jzvd keeps the current player in static state, so it is released after each test to stop
        // it leaking into the next.
        Jzvd.releaseAllVideos();
    }

    @Test
    public void aFinishedVideoDownloadPlaysFullScreen() throws Exception {
        BrowserTestSupport.newProcess(null, false);
        // a finished download of a portrait video, where the video downloader leaves it
        VideoTaskItem task = new VideoTaskItem("http://video.example/clip.mp4", 1);
        task.setFileName("clip");
        task.setTaskState(5);
        task.setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The downloader's layout for a finished video is downloadDir/MD5(url)/1, and the player
        // must be given this path.
        File file = new File(VideoDownloadManager.getInstance().getDownloadDir(), LocalProxyUtils.computeMD5(task.getUrl()) + "/1");
        file.getParentFile().mkdirs();
        // A few bytes are enough for the file to exist at the path the row resolves.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        ArrayList<Object> videos = new ArrayList<>();
        videos.add(task);
        // The extras use the keys the detail list reads: "arrayList" for the items and
        // "categryName" for the kind.
        Activity list = Robolectric.buildActivity(DownloadDetailActivity.class, new Intent(app, DownloadDetailActivity.class)
                .putExtra("arrayList", videos).putExtra("categryName", "视频")).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_download_detail_recyclerView);
        // A layout pass is needed for row 0 to exist as a child.
        CoreTestSupport.layout(rows, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.download_detail_item_layout_rl).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoFullScreenPlayActivity.class.getName(), play.getComponent().getClassName());

        // the player takes the whole window, in the video's orientation, and prepares the file
        VideoFullScreenPlayActivity screen = Robolectric.buildActivity(VideoFullScreenPlayActivity.class, play).setup().get();
        // CURRENT_JZVD is the static player the full-screen activity created.
        MyFullScreenJzvdStd player = (MyFullScreenJzvdStd) Jzvd.CURRENT_JZVD;
        // The player is attached straight to the window's decor view, so it covers the whole
        // window.
        assertSame(screen.getWindow().getDecorView(), player.getParent());
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // The source is the local file's absolute path, not the task's remote URL.
        assertEquals(file.getAbsolutePath(), player.jzDataSource.getCurrentUrl());
        assertEquals("clip", player.titleTextView.getText().toString());
        assertTrue(player.mediaInterface instanceof JZMediaExo);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        // locked, back only shows the unlock icon; unlocked, back leaves
        player.findViewById(R.id.lock_screen).performClick();
        screen.onBackPressed();
        // While locked, back is absorbed by the player and the activity stays open.
        assertFalse(screen.isFinishing());
        player.findViewById(R.id.lock_screen).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
