/*
 * Plays one video full screen in a Jzvd-based player, reading path, title, orientation and source
 * URL from intent extras. Two static starters build that intent: one from a VideoTaskItem, which
 * supplies its own orientation, and one from a DownloadEntity with orientation 0. onCreate starts
 * playback at once. Pause and resume go to Jzvd's shared play state, and destroy clears Jzvd's
 * containers and releases all videos. Back is swallowed while showUnlockIcon returns true, and
 * page tracking stays on through the base class.
 */
package com.solsatra.qpbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.tormetra.publiccode.util.DeviceUtils;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.utils.VideoUtils;
import com.solsatra.qpbrowser.webViewVideo.MyFullScreenJzvdStd;
import com.tc.lib.entity.DownloadEntity;
import com.umeng.analytics.MobclickAgent;

public class VideoFullScreenPlayActivity extends UmengStatisticsBaseActivity {

    private MyFullScreenJzvdStd fullScreenPlayer;

    private void playVideoFromIntent() {
        try {
            // Missing string extras come back null and a missing orientation as 0. Any exception
            // during setup is logged and reported through MobclickAgent, and the screen stays
            // open.
            String absolutePath = getIntent().getStringExtra("AbsolutePath");
            String videoTitle = getIntent().getStringExtra("videoTitle");
            int videoFullScreenOrientation = getIntent().getIntExtra("videoOrientation", 0);
            String videoUrl = getIntent().getStringExtra("videoUrl");
            JZDataSource dataSource = new JZDataSource(absolutePath, videoTitle);
            fullScreenPlayer.setVideoOriginalUrl(videoUrl);
            // The player gets the local path as its source and 1 as screen mode, with the media
            // interface from VideoUtils; the original URL is kept separately on the player.
            fullScreenPlayer.setUp(dataSource, 1, VideoUtils.getMediaInterface());
            fullScreenPlayer.setFullScreenOrientiton(videoFullScreenOrientation);
            fullScreenPlayer.gotoScreenFullscreen();
            fullScreenPlayer.startVideo();
        }catch (Exception e){
            e.printStackTrace();
            MobclickAgent.reportError(this, e);
        }
    }
    public static void startFromTaskItem(Context context,VideoTaskItem videoTaskItem,String absolutePath) {
        Intent intent=new Intent(context, VideoFullScreenPlayActivity.class);
        intent.putExtra("AbsolutePath",absolutePath);
        intent.putExtra("videoTitle",videoTaskItem.getFileName());
        intent.putExtra("videoOrientation",videoTaskItem.getFullScreenOrientation());
        intent.putExtra("videoUrl",videoTaskItem.getUrl());
        DeviceUtils.startActivitySafely(context,intent);
    }

    public static void startFromDownloadEntity(Context context, DownloadEntity downloadEntity,String absolutePath) {
        Intent intent = new Intent(context, VideoFullScreenPlayActivity.class);
        intent.putExtra("AbsolutePath", absolutePath);
        intent.putExtra("videoTitle", downloadEntity.getFileName());
        // A DownloadEntity carries no orientation, so 0 is passed, the same value used when the
        // extra is missing.
        intent.putExtra("videoOrientation", 0);
        intent.putExtra("videoUrl", downloadEntity.getUrl());
        DeviceUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full_screen_play);
        fullScreenPlayer = findViewById(R.id.player_video_full_screen);
        playVideoFromIntent();
    }

    @Override
    public void onBackPressed() {
        // A press that the player consumes keeps the activity open; otherwise the normal back
        // handling finishes it.
        if (fullScreenPlayer != null && fullScreenPlayer.showUnlockIcon()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }
    @Override
    protected void onDestroy() {
        // CONTAINER_LIST is static on Jzvd, so it is cleared here rather than left holding this
        // screen's players; the null check covers the case where it was never created.
        if (Jzvd.CONTAINER_LIST != null){
            Jzvd.CONTAINER_LIST.clear();
        }
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }

}
