/*
 * Adapts an ExoPlayer SimpleExoPlayer to the Jzvd view's media interface. prepare() discards any
 * previous player, starts a media HandlerThread and posts the player build to the main looper.
 * playerVideo() then picks an HLS or progressive source from the URL, attaches the texture surface
 * and starts playback. Player callbacks are reposted through handler and turned into jzvd state
 * calls, and a BufferProgressTask feeds the buffered percentage to jzvd while the player buffers.
 * SAVED_SURFACE is shared across instances and keeps the video texture for a new view; release()
 * and releaseExoPlayer() clear it.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.Nullable;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.webViewVideo.MyJzvdStd;
import com.umeng.analytics.MobclickAgent;

/**
 * ExoPlayer播放内核管理类
 */
public class JZMediaExo extends JZMediaInterface implements Player.EventListener, VideoListener {
    
    /**
     * Built on the main thread and set to null by release() and releaseExoPlayer(). Methods below
     * that skip the null check rely on their catch block, which reports and returns false or does
     * nothing.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Buffer poller. playerVideo() replaces it with a new BufferProgressTask on every build, and
     * handlePlayerState posts it each time the player enters buffering.
     */
    private Runnable callback;
    /**
     * The pending player-building task posted by prepare().
     */
    private Runnable prepareTask;
    
    /**
     * Only hands jzvd to the base class; no player exists until prepare() runs.
     */
    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
    
    @Override
    public void start() {
        // Only sets playWhenReady. Before the player is built this does nothing, but playerVideo()
        // sets playWhenReady to true itself.
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void prepare() {
        try {
            Context context = jzvd.getContext();
            // release() runs first so an earlier player and any pending build are torn down before
            // the fields below are overwritten.
            release();
            mMediaHandlerThread = new HandlerThread("JZVD");
            mMediaHandlerThread.start();
            // ExoPlayer 2.14 throws when it is used off the thread that built it, and Jzvd uses it
            // from the main thread: it is built and released there.
            mMediaHandler = new Handler(Looper.getMainLooper());
            // handler is bound to the looper of the thread calling prepare(), so that thread needs
            // one. Without a looper this throws and the catch only reports it. Every player event
            // and buffer update is reposted through this handler.
            handler = new Handler();
            
            // The player is built in a later main-thread task. A failure there is reported and the
            // media thread quits, so nothing is thrown back to the caller.
            prepareTask = () -> preparePlayerSafely(context);
            // Keeping the Runnable in prepareTask lets release() remove the build if it has not
            // run yet.
            mMediaHandler.post(prepareTask);
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }

    }
    
    /**
     * 安全准备播放器
     */
    private void preparePlayerSafely(Context context) {
        try {
            playerVideo(context);
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
            // Drops any half-built player and quits the media thread before jzvd is told of the
            // failure.
            releaseExoPlayer();
            jzvd.onError(1000, 1000);
        }
    }
    
    /**
     * 初始化播放器
     */
    private void playerVideo(Context context) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Memory is handed out in 64 * 1024 = 65536-byte segments, and true trims the allocator's
        // memory when it is reset.
        loadControlBuilder.setAllocator(new com.google.android.exoplayer2.upstream.DefaultAllocator(true, 64 * 1024));
        // Keeps at least 60 s and at most 180 s buffered ahead. Playback starts once 2.5 s is
        // buffered, or 5 s after a rebuffer.
        loadControlBuilder.setBufferDurationsMs(60_000, 180_000, 2500, 5000);
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(false);
        // -1 lets the load control derive its byte target from the selected tracks. Because time
        // is not prioritised over size, reaching that byte target stops loading even below the 60
        // s minimum.
        loadControlBuilder.setTargetBufferBytes(-1);
        DefaultLoadControl loadControl = loadControlBuilder.build();
        
        // Bandwidth meter that estimates throughput for the adaptive track selection configured
        // above.
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter allocator = 
            new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context).build();
        
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context, renderersFactory);
        playerBuilder.setTrackSelector(trackSelector);
        playerBuilder.setLoadControl(loadControl);
        playerBuilder.setBandwidthMeter(allocator);
        simpleExoPlayer = playerBuilder.build();
        
        // Every network request made through this factory carries the escaped user agent from
        // DeviceUtils.
        DefaultDataSourceFactory dataSourceFactory = 
            new DefaultDataSourceFactory(context, DeviceUtils.getEscapedUserAgent(context));
        
        // getCurrentUrl() is turned into a String, so a null URL throws here and ends in
        // preparePlayerSafely's error path.
        String videoUrl = jzvd.jzDataSource.getCurrentUrl().toString();
        MediaSource mediaSource;
        
        // A plain substring match anywhere in the URL. A path such as video/index.m3u8?t=1 goes to
        // HLS, and every other URL is loaded as one progressive file.
        if (videoUrl.contains(".m3u8")) {
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            // A failed HLS load is retried at least once before it counts as an error.
            hlsFactory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1));
            mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(videoUrl));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUrl));
        }
        
        // Listener, repeat mode, source and surface setup share one try. If any step throws, the
        // catch releases this player and repeats the same steps on a new one built from the same
        // factories and media source. A second failure is not caught here, so it reaches
        // preparePlayerSafely.
        try {
            simpleExoPlayer.addListener(this);
            simpleExoPlayer.addVideoListener(this);
            
            // With looping on, REPEAT_MODE_ONE restarts the single item at its end, so the ended
            // state and onAutoCompletion are not reached.
            if (Boolean.valueOf(jzvd.jzDataSource.looping)) {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            
            simpleExoPlayer.setMediaSource(mediaSource);
            simpleExoPlayer.prepare();
            simpleExoPlayer.setPlayWhenReady(true);
            // The poller is created here but only started when the player reports buffering.
            callback = new BufferProgressTask();
            
            // 设置Surface
            SurfaceTexture surfaceTexture = jzvd.textureView.getSurfaceTexture();
            if (surfaceTexture == null) {
                surfaceTexture = JZMediaInterface.SAVED_SURFACE;
            }
            // Returning here leaves the player prepared and playing with no video surface
            // attached.
            if (surfaceTexture == null) {
                return;
            }
            simpleExoPlayer.setVideoSurface(new Surface(surfaceTexture));
        } catch (Exception e) {
            // 失败时用相同配置重新创建播放器再试一次
            simpleExoPlayer.release();
            SimpleExoPlayer.Builder defaultPlayerBuilder = new SimpleExoPlayer.Builder(context, renderersFactory);
            defaultPlayerBuilder.setTrackSelector(trackSelector);
            defaultPlayerBuilder.setLoadControl(loadControl);
            defaultPlayerBuilder.setBandwidthMeter(allocator);
            simpleExoPlayer = defaultPlayerBuilder.build();
            
            simpleExoPlayer.addListener(this);
            simpleExoPlayer.addVideoListener(this);
            
            if (Boolean.valueOf(jzvd.jzDataSource.looping)) {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            
            simpleExoPlayer.setMediaSource(mediaSource);
            simpleExoPlayer.prepare();
            simpleExoPlayer.setPlayWhenReady(true);
            callback = new BufferProgressTask();
            
            SurfaceTexture defaultSurfaceTexture = jzvd.textureView.getSurfaceTexture();
            if (defaultSurfaceTexture == null) {
                defaultSurfaceTexture = JZMediaInterface.SAVED_SURFACE;
            }
            
            if (defaultSurfaceTexture == null) {
                return;
            }
            
            simpleExoPlayer.setVideoSurface(new Surface(defaultSurfaceTexture));
        }
    }

    /**
     * 播放器创建失败时退出媒体线程
     */
    private void releaseExoPlayer() {
        try {
            // Unlike release(), this releases the player at once instead of posting it. The thread
            // quits after any tasks already queued on it.
            if (mMediaHandler != null && mMediaHandlerThread != null) {
                // With SAVED_SURFACE cleared, the next texture callback stores a fresh texture and
                // prepares again.
                JZMediaInterface.SAVED_SURFACE = null;
                mMediaHandler.post(mMediaHandlerThread::quit);
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.release();
                }
                simpleExoPlayer = null;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean isPlaying() {
        try {
            return simpleExoPlayer.isPlaying();
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public void seekTo(long time) {
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.seekTo(time);
                // seekToInAdvance is recorded only after the seek call succeeds; with no player,
                // neither step happens.
                jzvd.seekToInAdvance = time;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }
    
    /**
     * 内部类：用于更新缓冲进度的任务
     */
    private class BufferProgressTask implements Runnable {
        @Override
        public void run() {
            try {
                // Once release has cleared the field, a pending run does nothing and stops
                // rescheduling.
                if (simpleExoPlayer != null) {
                    final int bufferProgress = simpleExoPlayer.getBufferedPercentage();
                    handler.post(() -> updateBufferProgress(bufferProgress));
                    
                    // Example: 40 sends an update and schedules another run in 300 ms. 100 sends a
                    // last update and removes any pending run.
                    if (bufferProgress < 100) {
                        handler.postDelayed(callback, 300);
                    } else {
                        handler.removeCallbacks(callback);
                    }
                }
            } catch (Exception e) {
                MobclickAgent.reportError(BrowserApplication.appContext, e);
                e.printStackTrace();
            }
        }
        
        private void updateBufferProgress(int progress) {
            jzvd.setBufferProgress(progress);
        }
    }
    
    @Override
    public void release() {
        try {
            // A build still waiting in the queue is removed. If no player exists yet, the media
            // thread quits here, because the posted teardown below is skipped.
            if (mMediaHandler != null && prepareTask != null) {
                mMediaHandler.removeCallbacks(prepareTask);
                prepareTask = null;
                if (simpleExoPlayer == null && mMediaHandlerThread != null) {
                    mMediaHandlerThread.quit();
                }
            }
            if (mMediaHandler != null && mMediaHandlerThread != null && simpleExoPlayer != null) {
                final SimpleExoPlayer tmpPlayer = simpleExoPlayer;
                final HandlerThread tmpHandlerThread = mMediaHandlerThread;
                
                JZMediaInterface.SAVED_SURFACE = null;
                // Teardown is posted to the thread that built the player, and the media thread
                // then quits. The player and thread were copied into locals because prepare()
                // overwrites the fields right after this returns.
                mMediaHandler.post(() -> {
                    try {
                        tmpPlayer.release();
                        tmpHandlerThread.quit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // The field is cleared at once, so later calls see no player even before the
                // posted release runs.
                simpleExoPlayer = null;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            if (simpleExoPlayer != null) {
                return simpleExoPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
        // 0 is returned both when there is no player and when the call throws.
        return 0;
    }
    
    @Override
    public long getDuration() {
        try {
            if (simpleExoPlayer != null) {
                // Before the duration is known, ExoPlayer reports C.TIME_UNSET, and that value
                // passes through unchanged.
                return simpleExoPlayer.getDuration();
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
        return 0;
    }
    
    @Override
    public void setSpeed(float speed) {
        // The success flag is dropped here.
        trySetSpeed(speed);
    }

    /** setSpeed that tells whether the player took the speed. */
    public boolean trySetSpeed(float speed) {
        try {
            // Pitch stays at 1, so only the tempo changes: speed 2 plays twice as fast at normal
            // pitch. With no player, the call throws, is reported, and false is returned.
            PlaybackParameters playBackParameters = new PlaybackParameters(speed, 1f);
            simpleExoPlayer.setPlaybackParameters(playBackParameters);
            return true;
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public void setSurface(Surface surface) {
        try {
            simpleExoPlayer.setVideoSurface(surface);
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        try {
            // The player has a single volume, so the second call decides it: (0.2, 0.8) ends at
            // 0.8.
            simpleExoPlayer.setVolume(leftVolume);
            simpleExoPlayer.setVolume(rightVolume);
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // Reposting through handler runs the state logic in a later task on the thread that
        // created handler in prepare().
        handler.post(() -> handlePlayerState(playbackState, playWhenReady));
    }
    
    /**
     * The cases are Player state constants: 2 buffering, 3 ready and 4 ended. Idle (1) falls to
     * default and is ignored.
     */
    private void handlePlayerState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case 2:
                try {
                    if (jzvd instanceof MyJzvdStd) {
                        ((MyJzvdStd) jzvd).showBottomBar();
                    }
                    // Every entry into buffering posts the poller again.
                    handler.post(callback);
                } catch (Exception e) {
                    MobclickAgent.reportError(BrowserApplication.appContext, e);
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // Ready while paused does not report playing.
                    if (playWhenReady) {
                        jzvd.onStatePlaying();
                        // A null connectivity result counts as no connection, so hideStartButton
                        // is set only on a true result.
                        if (BrowserUtils.getNetworkConnectivity(BrowserApplication.appContext) != null &&
                                BrowserUtils.getNetworkConnectivity(BrowserApplication.appContext)) {
                            MyJzvdStd.hideStartButton = true;
                        }
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(BrowserApplication.appContext, e);
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // Not reached while looping, since REPEAT_MODE_ONE keeps the player from
                    // ending.
                    jzvd.onAutoCompletion();
                } catch (Exception e) {
                    MobclickAgent.reportError(BrowserApplication.appContext, e);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        // Only width and height reach jzvd; the rotation and pixel aspect ratio are dropped.
        handler.post(() -> onVideoSizeUpdate(width, height));
    }
    
    private void onVideoSizeUpdate(int width, int height) {
        jzvd.onVideoSizeChanged(width, height);
    }
    
    @Override
    public void onSeekProcessed() {
        // Seek completion reaches jzvd on handler's thread rather than the player's.
        handler.post(() -> onSeekComplete());
    }
    
    private void onSeekComplete() {
        jzvd.onSeekComplete();
    }
    
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            // The first texture is kept and playback prepared unless jzvd.state is 6. For a later
            // texture with jzvd.state equal to 1, the new texture replaces the kept one and prepare
            // rebuilds the player. Otherwise the view is pointed back at the kept texture so the
            // existing player keeps drawing into it.
            if (JZMediaInterface.SAVED_SURFACE == null) {
                JZMediaInterface.SAVED_SURFACE = surfaceTexture;
                prepareIfNeeded();
            } else {
                if (jzvd.state == 1) {
                    JZMediaInterface.SAVED_SURFACE = surfaceTexture;
                    prepare();
                } else {
                    jzvd.textureView.setSurfaceTexture(JZMediaInterface.SAVED_SURFACE);
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BrowserApplication.appContext, e);
            e.printStackTrace();
        }
    }
    
    /**
     * 视频播放发生错误
     */
    private void handlePlayerError(ExoPlaybackException error) {
        // The same fixed pair 1000, 1000 is sent for every player error.
        jzvd.onError(1000, 1000);
    }
    
    /**
     * 准备播放器
     */
    private void prepareIfNeeded() {
        if (jzvd.state != 6) {
            String message = " onSurfaceTexture2" + AppConstants.debugTag;
            prepare();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture, so SAVED_SURFACE
        // stays usable for the next view.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Apart from onPlayerError, the player callbacks from here to the end are empty or only call
     * the interface default. State handling goes through onPlayerStateChanged, not
     * onPlaybackStateChanged.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        // Only the fact of an error reaches jzvd; the exception itself is not passed on.
        handler.post(() -> handlePlayerError(error));
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.EventListener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * First-frame rendering triggers nothing here; jzvd learns of playback only from the ready
     * state.
     */
    @Override
    public void onRenderedFirstFrame() {
    }
}
