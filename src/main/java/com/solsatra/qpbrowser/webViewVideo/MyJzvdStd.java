/*
 * A video player view built on JzvdStd for videos found in web pages, adding gesture seeking,
 * brightness and volume swipes, a long-press 2x speed-up, a speed picker, a screen lock, download
 * and loop buttons, a rotating audio cover and a custom error panel. Touches on the surface
 * container go through onTouchDispatch to handleSurfaceTouch when screen is 1 and to
 * handleTinyTouch otherwise, and both preview a seek while the finger moves and hand it to
 * mediaInterface on release. Play positions are stored per page URL in a VideoHistoryDao that
 * loadPlayTime, called from startVideo(), creates; pauseAndSave writes the current position and
 * reset() and onAutoCompletion write zero. setUI must supply a BrowserUiController, since history,
 * page messages and desktop mode are skipped while controller is null. messageHandler runs both
 * the delayed 2x speed-up and the fullscreen guide countdown, and locked gates most gestures and
 * control changes.
 */
package com.solsatra.qpbrowser.webViewVideo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZTextureView;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.RemoteConfigApi;
import com.tormetra.publiccode.view.DownloadProgressDialog;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.DownloadManagerActivity;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.event.BundleEvent;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.MessageHelper;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.VideoUtils;
import com.solsatra.qpbrowser.view.JZMediaExo;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.adblockplus.libadblockplus.R;

public class MyJzvdStd extends JzvdStd  {
    /**
     * Horizontal list of speed choices. Its adapter is created the first time the speed panel
     * opens, in refreshSpeedList.
     */
    private RecyclerView speedList;

    //播放速度
    private SpeedAdapter speedAdapter;
    /**
     * Reloaded from WebVideoChecker.getSpeedMap() each time the speed panel opens. SpeedAdapter
     * reads it by list position, so its keys must run from 0 to size - 1.
     */
    private HashMap<Integer, WebVideoDoubleSpeed> speedMap;

    /**
     * Stays null until loadPlayTime runs with a non-null controller and state other than 6. Every
     * later read happens inside a try block.
     */
    private VideoHistoryDao videoHistory;

    /**
     * The context given to init. Several paths cast it to Activity (orientation, download dialogs,
     * display size), so those paths need the view to be built with an Activity context.
     */
    private Context appContext;
    private BrowserUiController controller;


    /** 锁屏状态 */
    private boolean locked = false;

    /** 速度布局 */
    private RelativeLayout speedPanel;

    /**
     * Public so other classes can reach these controls directly. layoutAudioMode and
     * layoutSmallMode resize them when the screen mode changes.
     */
    public ImageView downloadButton;
    public ImageView loopButton;
    public ImageView orientationButton;
    public View touchSurface;
    private View bottomControls;
    private ImageView lockButton;
    private RelativeLayout bottomLayout;
    private ImageView fullscreenDownload;

    private View autoHideView;
    private View exitButton;
    /**
     * Passed to super.setAllControlsVisiblity in place of the caller's loading value.
     * onStatePlaying() sets INVISIBLE and showBottomBar sets VISIBLE.
     */
    public int controlVisibility = View.VISIBLE;

    /** 页码链接的地址 */
    private String currentUrl;

    /** 首次播放 */
    private boolean firstStart = true;


    /**
     * 0 means normal speed, 1 is set on touch down in handleSurfaceTouch, and 2 means the long
     * press switched playback to 2x. endSpeedUp reads 2 to know a speed must be restored.
     */
    private int speedState = 0;
    /**
     * What values of the two messages messageHandler handles. They only need to differ from each
     * other.
     */
    private int fastSpeedMsg = 100;
    private int hideControlsMsg = 101;
    /**
     * Last download status passed to setDownloadState. 0 makes the download button open the cache
     * dialog; any other value opens the progress dialog with that status.
     */
    private int downloadState = 0;
    private LinearLayout speedTypeLayout;
    private ImageView tv2xIcon;
    private TextView tv2xSpeed;
    /**
     * Static, so one value is shared by every player instance. It is set on a user pause and
     * cleared in startVideo(), and updateStartImage uses it to keep loadingProgressBar and
     * startButton hidden during that pause.
     */
    public static boolean pausedByUser;
    /** Set by JZMediaExo when a started video plays while the network is up. */
    public static boolean hideStartButton;
    /** The view the show and hide animations of AnimationUtils2 measure from: the player itself. */
    public View playerView = this;
    private TextView speedText;
    private TextView totalTime;
    private ImageView startButton;
    private RelativeLayout moreLayout;
    /**
     * Last banner type set by setTv2xSpeedType (0 none, 1 or 2), so the banner can be put back
     * after the controls are hidden or shown again.
     */
    private int speedType;

    private DownloadProgressDialog downloadDialog;
    private View errorPanel;
    private Button primaryButton;
    private Button secondaryButton;
    private ImageView audioCover;
    private ObjectAnimator coverRotateAnimator;

    /**
     * Handler() with no Looper argument attaches to the Looper of the thread that builds the view,
     * so both messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            if (msgId == fastSpeedMsg) {
                // The cast assumes mediaInterface is a JZMediaExo. speedState and the banner
                // change only when trySetSpeed accepts 2x, so a player that refuses keeps its
                // current speed with no banner.
                if (mediaInterface != null && ((JZMediaExo) mediaInterface).trySetSpeed(2f)) {
                    speedState = 2;
                    updateSpeedIndicator();
                }
            } else if (msgId == hideControlsMsg) {
                // Reposts itself every 1000 ms, so the guide overlay stays for about five ticks.
                // It is then hidden, and playback resumes when screen is 1. controlsShowing stays true
                // meanwhile, so setScreenFullscreen() does not start a second chain.
                if (countdownSeconds < 5) {
                    this.sendEmptyMessageDelayed(hideControlsMsg, 1000);
                    countdownSeconds++;
                    controlsShowing = true;
                } else {
                    if (screen == 1) {
                        resumePlayback();
                    }
                    autoHideView.setVisibility(View.GONE);
                    controlsShowing = false;
                }
            }
        }
    };
    /**
     * True while the guide countdown chain is running. setScreenFullscreen() checks it before
     * sending the first hideControlsMsg.
     */
    private boolean controlsShowing;
    /**
     * Counts the one-second ticks of the guide countdown in messageHandler.
     */
    private int countdownSeconds;

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyJzvdStd(Context context) {
        super(context);
    }

    /**
     * init looks up every child view by id in this layout, so the ids used there must exist in it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.view_jzvdstd;
    }

    /**
     * Looks up the custom controls, wires their listeners, sets up the speed list and cover
     * animator, and shows or hides the audio views. super.init(context) must run first so the
     * layout from getLayoutId() is inflated before any findViewById here.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        appContext = context;
        speedText = findViewById(R.id.playbackButton);
        speedText.setOnClickListener(this);
        audioCover = findViewById(R.id.image);
        speedList = findViewById(R.id.speed_list_view);
        // A horizontal LinearLayoutManager lays the speed choices out in a single row.
        LinearLayoutManager layout = new LinearLayoutManager(appContext);
        layout.setOrientation(RecyclerView.HORIZONTAL);
        speedList.setLayoutManager(layout);
        speedList.setItemAnimator(new DefaultItemAnimator());
        // The list's size does not depend on its contents, so item changes do not trigger a new
        // measure of the RecyclerView.
        speedList.setHasFixedSize(true);

        speedPanel = findViewById(R.id.speed_panel);

        lockButton = findViewById(R.id.lock_screen);
        lockButton.setOnClickListener(this);
        totalTime = findViewById(R.id.total);
        touchSurface = findViewById(R.id.surface_container);
        startButton = findViewById(R.id.start);
        moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
        moreLayout.setOnClickListener(this);
        touchSurface.setOnClickListener(this);
        // touchSurface has both a click and a touch listener. onTouchDispatch returns false, so
        // the click listener still runs after the gesture code.
        touchSurface.setOnTouchListener((view, motionEvent) -> onTouchDispatch(view, motionEvent));
        // A View keeps one click listener, so this replaces any listener set on fullscreenButton
        // by super.init.
        fullscreenButton.setOnClickListener(view -> onFullscreenClick(view));
        autoHideView = findViewById(R.id.auto_hide_view);
        speedTypeLayout = (LinearLayout) findViewById(R.id.speed_type_layout);
        tv2xSpeed = (TextView) findViewById(R.id.tv_2x_speed);
        tv2xIcon = (ImageView) findViewById(R.id.tv_2x_icon);
        autoHideView.setOnClickListener(view -> onHideViewClick(view));
        downloadButton = (ImageView) findViewById(R.id.video_download);
        downloadButton.setOnClickListener(this);
        loopButton = (ImageView) findViewById(R.id.video_loop);
        orientationButton = findViewById(R.id.audio_orientation_switch);
        loopButton.setOnClickListener(this);
        orientationButton.setOnClickListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        fullscreenDownload = findViewById(R.id.fullscreen_download);
        fullscreenDownload.setOnClickListener(this);
        bottomControls = findViewById(R.id.layout_bottom);

        bottomControls.setOnClickListener(this);

        errorPanel = findViewById(R.id.error_panel);
        exitButton = findViewById(R.id.exit_btn);
        exitButton.setOnClickListener(this);
        primaryButton = (Button) findViewById(R.id.retry_btn);
        primaryButton.setOnClickListener(this);
        secondaryButton = (Button) findViewById(R.id.play_btn);
        secondaryButton.setOnClickListener(this);

        // One full turn every 12000 ms at constant speed, repeating forever. updateStartImage starts, pauses,
        // resumes and cancels it.
        coverRotateAnimator = ObjectAnimator.ofFloat(audioCover, "rotation", 0, 360);
        coverRotateAnimator.setDuration(12000);
        coverRotateAnimator.setInterpolator(new LinearInterpolator());
        coverRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // For audio, orientationButton is shown only when screen is not 1.
        if (isAudioFile()) {
            audioCover.setVisibility(VISIBLE);
            if (screen == 1) {
                orientationButton.setVisibility(View.GONE);
            } else {
                orientationButton.setVisibility(View.VISIBLE);
            }
        } else {
            audioCover.setVisibility(View.GONE);
            orientationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a task on fullscreenButton that runs 1000 ms later and applies the orientation stored
     * by PreferenceStore to the Activity. Nothing happens while fullscreenButton is null.
     */
    public void applyLanguage(){
        if(fullscreenButton != null) {
            fullscreenButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserUtils.setOrientation((Activity) appContext,PreferenceStore.getOrientationStatus(appContext));
                }
            },1000);
        }
    }

    @Override
    public void gotoScreenNormal() {
        super.gotoScreenNormal();
        applyLanguage();
    }

    /**
     * 全屏按钮
     */
    private void onFullscreenClick(View view) {
        toggleFullscreen(0, true);
    }

    /**
     * 隐藏布局
     */
    private void onHideViewClick(View view) {
        autoHideView.setVisibility(View.GONE);
        resumePlayback();
    }

    /**
     * Runs on the view's thread through dissmissControlView(). When locked in screen 1 only the
     * lock button goes away, so the unlock icon can come back on the next tap.
     */
    private void updateOverlayVisibility() {
        // 锁屏状态下只隐藏锁屏按钮
        if (screen == 1 && locked) {
            lockButton.setVisibility(View.INVISIBLE);
            updateStartImage();
        } else {
            resetControls();
        }
    }

    /**
     * 去下载管理器
     */
    private void openDownloadManager(int status) {
        downloadDialog.dismiss();
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(appContext, appContext.getString(R.string.web_loading_external_storage_title), Toast.LENGTH_SHORT).show();
            return;
        }
        int result = 0;
        if (status == 5) {
            result = 1;
        }
        PreferenceStore.setShowDownloadNotice(appContext, false);
        Intent intent = new Intent();
        intent.setClass(appContext, DownloadManagerActivity.class);
        intent.putExtra("result", result);
        DeviceUtils.startActivitySafely(appContext, intent);
        // When screen is 1, Jzvd.backPress() runs after the activity is started.
        if (screen == 1) {
            Jzvd.backPress();
        }
    }

    /**
     * Gesture handling used when screen is not 1. It picks seek, brightness or volume mode as
     * handleSurfaceTouch does, measures seeks against mScreenWidth, and writes the result to
     * progressBar. Nothing happens while mAudioManager is null.
     */
    private void handleTinyTouch(View view, MotionEvent event) {
        if (mAudioManager == null) {
            return;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        int id = view.getId();
        // handleSwipeGesture runs first for every action so it records the raw down and up points.
        // A false return on release skips this whole branch, so no seek or UI toggle happens.
        if (id == R.id.surface_container && handleSwipeGesture(event)) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchingProgressBar = true;
                mDownX = touchX;
                mDownY = touchY;
                mChangeVolume = false;
                mChangePosition = false;
                mChangeBrightness = false;
                // lastMoveTime is set only on touch down, so the offsets computed during moves are
                // the time since the finger went down.
                lastMoveTime = new Date().getTime();
                scheduleSpeedUp();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // 手指移动的时候
                float deltaX = touchX - mDownX;
                float deltaY = touchY - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                long nowTime = new Date().getTime();

                cancelSpeedUp(deltaX, deltaY);

                if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    // Either axis passing 80 px picks a mode, and horizontal wins whenever
                    // absDeltaX has reached 80. For example, a move of 90 px across and 200 px
                    // down starts a seek. The guard above keeps the chosen mode for the rest of
                    // the gesture.
                    if (absDeltaX > 80 || absDeltaY > 80) {
                        cancelProgressTimer();
                        if (absDeltaX >= 80) {
                            if (state != 7) {
                                mChangePosition = true;
                                mGestureDownPosition = getCurrentPositionWhenPlaying();
                            }
                        } else {
                            //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                            if (mDownX < mScreenWidth * 0.5f) {
                                mChangeBrightness = true;
                            } else {
                                mChangeVolume = true;
                                mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }
                if (mChangePosition && !locked) {
                    long duration = getDuration();
                    // Multiplying and dividing by 1000 leaves the value unchanged: it is the time
                    // since touch down in ms. For example, a move 300 ms after the down counts as
                    // a flick.
                    Long offsetTime = (nowTime - lastMoveTime) * 1000 / 1000;
                    // Under 500 ms the drag counts as a flick and jumps a fixed step. The step is
                    // 10 s while deltaX stays within a quarter of mScreenWidth and 20 s beyond that, in
                    // either direction. A value of exactly 0 ms falls through to the proportional
                    // branch.
                    if (0 < offsetTime && offsetTime < 500) {
                        // For example, with mScreenWidth 1080 the quarter is 270, so deltaX 100
                        // jumps +10 s, deltaX 400 jumps +20 s and deltaX -100 jumps -10 s.
                        if (deltaX > 0 && deltaX < this.mScreenWidth / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition + 10000L;
                        } else if (deltaX > this.mScreenWidth / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition + 20000L;
                        } else if (deltaX < 0 && deltaX > -(float) this.mScreenWidth / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition - 10000L;
                        } else {
                            mSeekTimePosition = mGestureDownPosition - 20000L;
                        }
                    } else {
                        // Proportional seek: dragging half of mScreenWidth moves 130 s. For example, mScreenWidth
                        // 1080 and deltaX 270 give 130000 * 270 / 540 = 65000 ms past mGestureDownPosition.
                        mSeekTimePosition = (int) (mGestureDownPosition + 130000.0f * deltaX / (this.mScreenWidth / 2.0f));
                    }

                    // Only the upper bound is applied here, clamping to duration.
                    if (mSeekTimePosition > duration) {
                        mSeekTimePosition = duration;
                    }
                    String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                    String totalTime = JZUtils.stringForTime(duration);
                    // Shows the preview dialog with the formatted target and total times. The
                    // player does not seek until the finger is lifted.
                    showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, duration);
                }

            } else if (action == MotionEvent.ACTION_UP) {
                // The long-press speed-up is settled before the controls are toggled, so the
                // banner is cleared by the time onClickUiToggle() runs.
                endSpeedUp();
                onClickUiToggle();
                mTouchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();

                // The seek happens only on release and not while locked. The position computed
                // during moves is what gets applied.
                if (mChangePosition && !locked) {
                    try {
                        if (mediaInterface != null) {
                            mediaInterface.seekTo(mSeekTimePosition);
                        }

                        long duration = getDuration();
                        // Percent of duration, dividing by 1 when duration is 0 to avoid division
                        // by zero. For example, mSeekTimePosition 30000 and duration 120000 give 25.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Restarts the progress updates that were stopped when the gesture mode was
                // chosen. Locked players keep them stopped.
                if (!locked) {
                    startProgressTimer();
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                cancelDismissControlViewTimer();
            } else if (action == MotionEvent.ACTION_UP) {
                //重置隐藏顶部和底部时间。
                startDismissControlViewTimer();
            }
        }
    }

    /**
     * Gesture handling used when screen is 1. It also arms the long-press speed-up, applies
     * brightness itself, passes volume to super.onTouch, and measures seeks against mScreenHeight.
     */
    private void handleSurfaceTouch(View view, MotionEvent event) {
        int id = view.getId();
        float touchX = event.getX();
        float touchY = event.getY();
        if (id == R.id.surface_container) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchingProgressBar = true;
                mDownX = touchX;
                mDownY = touchY;
                mChangeVolume = false;
                mChangePosition = false;
                mChangeBrightness = false;
                // Marks a touch in progress. messageHandler raises it to 2 if the speed-up fires.
                speedState = 1;
                scheduleSpeedUp();
                lastMoveTime = new Date().getTime();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // 手指移动的时候
                float deltaX = touchX - mDownX;
                float deltaY = touchY - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                long nowTime = new Date().getTime();

                cancelSpeedUp(deltaX, deltaY);

                // 倍速提示显示时屏蔽拖动进度、声音和亮度处理
                if (speedTypeLayout.getVisibility() == VISIBLE) {
                    return;
                }
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    if (absDeltaX > 80 || absDeltaY > 80) {
                        cancelProgressTimer();
                        if (absDeltaX >= 80) {
                            // No seek starts while state is 7.
                            if (state != 7) {
                                mChangePosition = true;
                                mGestureDownPosition = getCurrentPositionWhenPlaying();
                            }
                        } else {
                            //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                            if (mDownX < mScreenWidth * 0.5f) {
                                mChangeBrightness = true;
                                // The current window attributes give the starting brightness.
                                // Marking brightnessChanged makes the release handler store the
                                // final level.
                                WindowManager.LayoutParams lp = JZUtils.getWindow(getContext()).getAttributes();
                                brightnessChanged = true;
                                float screenBrightness = lp.screenBrightness;
                                // A negative screenBrightness means the window follows the system
                                // setting, so the starting level mGestureDownBrightness is read from the system
                                // brightness (0 to 255). Otherwise the window's 0 to 1 value is
                                // scaled to the same range. If the setting cannot be read, mGestureDownBrightness keeps
                                // its previous value.
                                if (screenBrightness < 0) {
                                    try {
                                        mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(),
                                                Settings.System.SCREEN_BRIGHTNESS);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mGestureDownBrightness = screenBrightness * 255;
                                }
                            } else {
                                mChangeVolume = true;
                                mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }
                if (mChangePosition && !locked) {
                    long duration = getDuration();
                    Long offsetTimeMs = (nowTime - lastMoveTime) * 1000 / 1000;
                    if (0 < offsetTimeMs && offsetTimeMs < 500) {
                        // For example, with mScreenHeight 1080 the quarter is 270, so a 150 px
                        // flick to the right jumps +10 s and a 300 px flick jumps +20 s.
                        if (deltaX > 0 && deltaX < mScreenHeight / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition + 10000L;
                        } else if (deltaX > mScreenHeight / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition + 20000L;
                        } else if (deltaX < 0 && deltaX > -(float) mScreenHeight / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition - 10000L;
                        } else {
                            mSeekTimePosition = mGestureDownPosition - 20000L;
                        }
                    } else {
                        // For example, with mScreenHeight 1080 and deltaX 270, 130000 * 270 / 540
                        // gives 65000 ms past mGestureDownPosition.
                        mSeekTimePosition = (int) (mGestureDownPosition + 130000.0f * deltaX / (mScreenHeight / 2.0f));
                    }

                    if (mSeekTimePosition > duration) {
                        mSeekTimePosition = duration;
                    }
                    String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                    String totalTime = JZUtils.stringForTime(duration);
                    showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, duration);
                }

                if (mChangeVolume && !locked) {
                    // Volume swipes are passed to super.onTouch with the same view and event.
                    // mGestureDownVolume was read above when the mode was chosen.
                    super.onTouch(view, event);
                }
                if (mChangeBrightness && !locked) {
                    float upDeltaY = -deltaY;
                    // Swiping up raises brightness, and a swipe over the full mScreenHeight changes the level
                    // by 3 * 255. For example, mScreenHeight 1000 and 200 px up give 200 * 765 / 1000 = 153.
                    int brigntness = (int) (upDeltaY * 255 * 3 / mScreenHeight);
                    WindowManager.LayoutParams lp = JZUtils.getWindow(getContext()).getAttributes();
                    // The window value is kept between 0.01 and 1. For example, mGestureDownBrightness 128 plus 153 is
                    // 281, and 281 / 255 is at least 1, so the value becomes 1.
                    if ((mGestureDownBrightness + brigntness) / 255 >= 1) {//这和声音有区别，必须自己过滤一下负值
                        brightnessValue = 1f;
                    } else if ((mGestureDownBrightness + brigntness) / 255 <= 0) {
                        brightnessValue = 0.01f;
                    } else {
                        // Between the bounds the level is scaled back to 0 to 1. For example,
                        // mGestureDownBrightness 100 plus brigntness 50 gives 150 / 255, about
                        // 0.59.
                        brightnessValue = (mGestureDownBrightness + brigntness) / 255;
                    }
                    lp.screenBrightness = brightnessValue;
                    JZUtils.getWindow(getContext()).setAttributes(lp);
                    // The dialog shows a percent. For example, mGestureDownBrightness 51 and a 100
                    // px swipe up on mScreenHeight 1000 give 20 + 30 = 50.
                    showBrightnessDialog((int) (mGestureDownBrightness * 100 / 255 + upDeltaY * 3 * 100 / mScreenHeight));
                }

            } else if (action == MotionEvent.ACTION_UP) {
                endSpeedUp();
                startDismissControlViewTimer();
                if (mChangePosition) {
                    long duration = getDuration();
                    // bottomProgressBar gets the percent as soon as the finger lifts, whether or
                    // not locked. For example, 45000 ms of 90000 ms gives 50.
                    int progress = (int) (mSeekTimePosition * 100L / (duration == 0 ? 1L : duration));
                    bottomProgressBar.setProgress(progress);
                }
                // onClickUiToggle() runs only for a tap or a brightness swipe, not after a seek or a volume
                // swipe.
                if (!mChangePosition && !mChangeVolume) {
                    onClickUiToggle();
                }
                mTouchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();

                if (mChangePosition && !locked) {
                    try {
                        if (mediaInterface != null) {
                            mediaInterface.seekTo(mSeekTimePosition);
                        }
                        long duration = getDuration();
                        // progressBar is set only after seekTo succeeds without throwing, and
                        // never while locked.
                        int seekProgress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(seekProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!locked) {
                    startProgressTimer();
                }
                // The last window value is stored on the 0 to 255 scale. syncSystemBrightness
                // reads it back when setScreenFullscreen() runs and treats a stored 0 as nothing saved.
                if (brightnessChanged && !locked) {
                    ConfigPrefs.setVideoBrightness(appContext, brightnessValue * 255);
                    brightnessChanged = false;
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                cancelDismissControlViewTimer();
            } else if (action == MotionEvent.ACTION_UP) {
                //重置隐藏顶部和底部时间。
                startDismissControlViewTimer();
            }
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the click listener on touchSurface and the
     * view's own handling still receive it.
     */
    private boolean onTouchDispatch(View view, MotionEvent event) {
        if (screen == 1) {
            handleSurfaceTouch(view, event);
        } else {
            handleTinyTouch(view, event);
        }

        return false;
    }

    /**
     * Passes -1 to DeviceUtils.setScreenBrightness when the player leaves fullscreen.
     * syncSystemBrightness sets the stored level again on entry.
     */
    private void resetBrightness() {
        DeviceUtils.setScreenBrightness(appContext, -1);
    }

    /**
     * Set when a brightness swipe starts and cleared once the level is stored on release, so only
     * a real brightness swipe writes to ConfigPrefs.
     */
    private boolean brightnessChanged;
    /**
     * Last window brightness set by a swipe, from 0.01 to 1.
     */
    private float brightnessValue;

    /**
     * super.onClick(v) runs first for every click, then the ids handled here. Any exception in
     * either step is printed and ignored, so a failed click never ends the app.
     */
    @Override
    public void onClick(View v) {
        try {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.retry_btn:
                    this.errorPanel.setVisibility(GONE);
                    break;
                // In screen 1 these buttons leave fullscreen. In screen 0 with a controller they
                // hide the page progress and turn on desktop mode; other screens do nothing.
                case R.id.exit_btn:
                case R.id.layout_bottom:
                case R.id.play_btn:
                    if (screen == 1) {
                        Jzvd.backPress();
                    } else if (controller != null) {
                        if (screen == 0) {
                            controller.setProgressVisible(false);
                            controller.setDesktopMode(true);
                        }
                    }
                    break;
                case R.id.more_layout:
                    // Without a usable URL nothing starts. The return also skips the break, which
                    // has the same effect here.
                    if (jzDataSource == null //url为空返回
                            || jzDataSource.urlsMap.isEmpty()
                            || jzDataSource.getCurrentUrl() == null) {
                        return;
                    }
                    // When state is 0 and the source is neither a file URL nor a path starting with
                    // "/", showWifiDialog() runs and startVideo() is skipped, unless
                    // JZUtils.isWifiConnected(...) or Jzvd.WIFI_TIP_DIALOG_SHOWED holds.
                    if (state == 0) {
                        if (!jzDataSource.getCurrentUrl().toString().startsWith("file")
                                && !jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                                !JZUtils.isWifiConnected(getContext()) &&
                                !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                            return;
                        }
                        startVideo();
                    } else if (state == 4) {
                        pausedByUser = true;
                        pauseAndSave();
                    } else if (state == 5) {
                       resumePlayback();
                    } else if (state == 6) {
                        startVideo();
                    }
                    break;
                // The first tap shows the panel and reloads the speed list; the next tap hides it.
                case R.id.playbackButton:
                    if (speedPanel.getVisibility() == View.GONE) {
                        speedPanel.setVisibility(View.VISIBLE);
                        refreshSpeedList();
                        BrowserUtils.logEvent("video_speed");
                    } else {
                        speedPanel.setVisibility(View.GONE);
                    }
                    break;
                case R.id.lock_screen: {
                    toggleLock();
                    break;
                }
                case R.id.video_download: {
                    int status = downloadState;
                    // Status 0 opens the cache dialog with the source URL, title, screen and the
                    // orientation value worked out below. Any other status opens the progress
                    // dialog for that status.
                    if (status == 0) {
                        int orientation = 0;
                        if (textureView != null) {
                            JZTextureView texture = textureView;
                            // orientation is 1 when textureView's height exceeds its width, else 0. It is also 0 when
                            // textureView is null.
                            if (texture.currentVideoHeight > texture.currentVideoWidth) {
                                orientation = 1;
                            } else {
                                orientation = 0;
                            }
                        }
                        DownloadVideoUtil.showCacheDialog((Activity) appContext,
                                jzDataSource.getCurrentUrl().toString(), jzDataSource.title, screen, orientation);
                    } else {
                        showDownloadDialog(status);
                    }

                    // Sends an HTTP GET that records the click with the app's package name. A
                    // failure is printed and ignored.
                    try {
                        HttpClient.get(appContext, "http://log.example:81/videoclickdown?browsertype=" + appContext.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.video_loop: {
                    // AppConstants.loopPlayback is a static flag, so the choice applies to every
                    // player. handleCompletion and onStateAutoComplete read it to replay by
                    // clicking mRetryBtn.
                    if (AppConstants.loopPlayback) {
                        AppConstants.loopPlayback = false;
                        loopButton.setImageResource(R.drawable.video_icon_loop);
                        Toast.makeText(appContext, "已关闭循环播放", Toast.LENGTH_SHORT).show();
                    } else {
                        AppConstants.loopPlayback = true;
                        loopButton.setImageResource(R.drawable.video_icon_loop_1);
                        Toast.makeText(appContext, "已开启循环播放", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.audio_orientation_switch:
                    // controller is not checked here; if it is null the exception lands in the
                    // outer catch.
                    controller.switchOrientation();
                    break;
                case R.id.fullscreen_download:
                    DownloadVideoUtil.showScreenCaptureDialog((Activity) appContext,
                            moreLayout, state, this);
                    break;
                // A tap on the video surface restarts the 5000 ms timer that hides the controls.
                case R.id.surface_container:
                    startDismissControlViewTimer();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds one speed item's label, background and the mark that only the first item shows.
     */
    class SpeedViewHolder extends RecyclerView.ViewHolder {
        private TextView speedLabel;
        private View firstMark;
        private LinearLayout speedBackground;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            firstMark = itemView.findViewById(R.id.speed_item_first_small_mark_view);
            speedLabel = itemView.findViewById(R.id.speed_item_speed);
            speedBackground = itemView.findViewById(R.id.speed_item_root_view);
        }
    }


    /**
     * Time of the last touch down, used by both gesture handlers to tell a flick from a slow drag.
     */
    long lastMoveTime = 0;
    /**
     * Raw screen coordinates of the swipe. A value of 0 means not set yet: the up point is cleared
     * on every down.
     */
    float touchDownRawX = 0;
    float touchDownRawY = 0;
    float touchUpRawX = 0;
    float touchUpRawY = 0;
    /**
     * Angle of the finished swipe from the horizontal in whole degrees, from 0 to 90.
     */
    private int swipeAngle;

    /**
     * Returns false only after a release whose swipe was mostly horizontal (45 degrees or less,
     * either direction) while the total time reads "00:00"; it also closes the progress dialog
     * then. Every other case, including all moves, returns true. For example, offsets of 100 and
     * 100 give 45 degrees, which still counts as horizontal.
     */
    private boolean handleSwipeGesture(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownRawX = event.getRawX();
            touchDownRawY = event.getRawY();
            touchUpRawX = 0;
            touchUpRawY = 0;
            swipeAngle = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            event.getRawX();
            event.getRawY();
        } else if (action == MotionEvent.ACTION_UP) {
            touchUpRawX = event.getRawX();
            touchUpRawY = event.getRawY();

            // 计算角度
            float offsetX = Math.abs(touchUpRawX - touchDownRawX);
            float offsetY = Math.abs(touchUpRawY - touchDownRawY);
            // 通过反正弦函数求弧度并转换为角度
            double v = offsetY / (Math.sqrt((offsetX * offsetX) + (offsetY * offsetY)));
            double arcAsin = Math.asin(v);
            swipeAngle = Math.round((float) (arcAsin / Math.PI * 180));
        }

        // A point at raw coordinate 0 on either axis counts as unset, so such a swipe is not
        // checked.
        if (touchDownRawX != 0 && touchDownRawY != 0 && touchUpRawX != 0 && touchUpRawY != 0) {
            if (touchUpRawX < touchDownRawX && swipeAngle <= 45) {
                if ("00:00".equals(totalTime.getText().toString().trim())) {
                    dismissProgressDialog();
                    return false;
                }
            } else if (touchUpRawX > touchDownRawX && swipeAngle <= 45) {
                String total = totalTime.getText().toString().trim();

                if ("00:00".equals(total)) {
                    dismissProgressDialog();

                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Long-press speed-up: once the finger has been held for 1000 ms, the handler switches to 2x.
     * It is not armed while locked, when state is 5, below API 23, or when screen is not 1.
     */
    private void scheduleSpeedUp() {
        if (!locked && state != 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && screen == 1) {
            messageHandler.sendEmptyMessageDelayed(fastSpeedMsg, 1000);
        }
    }

    /**
     * Does nothing while locked. scheduleSpeedUp does not arm while locked either, so no speed-up
     * is pending in that case.
     */
    private void cancelSpeedUp(float deltaX, float deltaY) {
        if (locked) {
            return;
        }
        // Moving more than 50 px cancels a pending speed-up. Horizontal travel counts only when screen
        // is 1; vertical travel always counts.
        if ((screen == 1 && Math.abs(deltaX) > 50) || Math.abs(deltaY) > 50) {
            messageHandler.removeMessages(fastSpeedMsg);
        }
    }

    /**
     * If the long press had switched to 2x and the saved speed is not 2, the saved speed is
     * restored. Otherwise the pending message is removed, so a press shorter than 1000 ms never
     * speeds up.
     */
    private void endSpeedUp() {
        if (locked) {
            return;
        }
        if (screen == 1) {
            // Reads the saved speed through the application context instead of the view's
            // appContext.
            float speed = WebVideoChecker.getSpeed(BrowserApplication.appContext);
            if (speedState == 2 && speed != 2) {
                speedState = 0;
                if (mediaInterface != null) {
                    mediaInterface.setSpeed(speed);
                }
            } else {
                messageHandler.removeMessages(fastSpeedMsg);
            }
        }
        // The banner is hidden even when screen is not 1.
        setTv2xSpeedType(0);
    }

    /**
     * 显示下载状态对话框。
     */
    private void showDownloadDialog(int status) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.setStatus(status);
            return;
        }
        downloadDialog = new DownloadProgressDialog(appContext);
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        Display defaultDisplay = ((Activity) appContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // When screen is 1 the dialog is 360 x 157 dp and centred. Otherwise it spans the full display
        // width at 157 dp high and sits at the bottom.
        if (screen == 1) {
            lp.width = BrowserUtils.dpToPx(360);
            lp.height = BrowserUtils.dpToPx(157);
            window.setGravity(Gravity.CENTER);
        } else {
            // defaultDisplay.getWidth() gives the full display width in pixels; multiplying by 1.0
            // keeps that width.
            lp.width = (int) (defaultDisplay.getWidth() * 1.0);
            lp.height = BrowserUtils.dpToPx(157);
            window.setGravity(Gravity.BOTTOM);
        }
        window.setAttributes(lp);
        downloadDialog.setStatus(status);
        downloadDialog.setListener(() -> openDownloadManager(status));
    }

    /**
     * Called from setUp. The download button is made visible here only when the region rule does
     * not hold, a page URL is set and its host is not in videoSiteDomains; the other cases go to
     * VideoUtils.bindAudioIcons.
     */
    private void updateDownloadVisibility() {
        if (AppConstants.matchesRegionRule()) {
            VideoUtils.bindAudioIcons(downloadButton, loopButton);
            return;
        }

        if (TextUtils.isEmpty(currentUrl)) {
            VideoUtils.bindAudioIcons(downloadButton, loopButton);
            return;
        }

        String host = BrowserUtils.extractHost(currentUrl);
        // A host matches when it equals a listed domain or is a subdomain of one. On
        // a match, on an empty URL, or when the region rule holds, VideoUtils binds the icons
        // instead of the download button simply being shown.
        for (String domain : videoSiteDomains) {
            // For a listed domain d, the host d itself and "m." + d both match, but "x" + d does
            // not, because the suffix test includes the dot.
            if (host.equals(domain) || host.endsWith("." + domain)) { // 检查host是否以该域名结尾
                VideoUtils.bindAudioIcons(downloadButton, loopButton);
                return;
            }
        }
        downloadButton.setVisibility(VISIBLE);
    }

    // 定义要屏蔽的域名列表
    private String[] videoSiteDomains = {
            "baidu.com", "youku.com", "iqiyi.com", "bilibili.com", "sohu.com",
            "qq.com", "mgtv.com", "cntv.cn", "le.com", "pptv.com", "baofeng.com"
    };

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);

        try {
            // Runs once per reset() cycle. On the first progress callback, playback is paused when the
            // network is known to be down, and a message is shown with the page URL.
            if (firstStart) {
                Boolean connected = BrowserUtils.getNetworkConnectivity(appContext);
                // A null result means connectivity is unknown, and only an explicit false pauses
                // and saves the position.
                if (connected != null && !connected) {
                   pauseAndSave();
                }
                firstStart = false;
                if (controller != null) {
                    String url = controller.getCurrentTab().webView.getUrl();
                    // Shows message code 2 with the current tab's URL once playback first reports
                    // progress.
                    MessageHelper.showMessage(appContext, 2, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        try {
            if (controller != null) {
                String url = controller.getCurrentTab().webView.getUrl();
                MessageHelper.showMessage(appContext, 3, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls super.onAutoCompletion() directly, skipping this class's override and its zero-time
     * record.
     */
    public void stopPlayer() {
        super.onAutoCompletion();
    }


    /**
     * Calls super.reset() directly, skipping the state 6 check and the firstStart reset in this
     * class's reset().
     */
    public void resetVideo() {
        super.reset();
    }

    /**
     * Uses super.onStateAutoComplete() directly, so unlike this class's override it leaves the
     * WebVideoChecker fullscreen flag as it is. The retry click replays when looping is on.
     */
    public void handleCompletion() {
        super.onStateAutoComplete();
        if (AppConstants.loopPlayback) {
            mRetryBtn.performClick();
        }
    }

    /**
     * Calls super.onProgress directly, skipping the first-progress network check and message in
     * this class's onProgress.
     */
    public void reportProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }


    /**
     * Reads the stored play time for the current page URL into seekToInAdvance, which
     * onStatePlaying() seeks to once. A new VideoHistoryDao is created on every call.
     */
    private void loadPlayTime() {
        //此处不需要读取播放进度直接返回
        if (state == 6) {
            return;
        }
        try {
            if (controller != null) {
                //查询播放进度
                SQLiteDatabase db = VideoDbManager.getInstance().getDatabase();
                videoHistory = new VideoHistoryDao(db, BrowserApplication.getInstance());
                String url = controller.getCurrentTab().webView.getUrl();
                long playTime = videoHistory.getPlayTime(url);
                // Only a positive stored time is kept, and onStatePlaying() consumes it.
                if (playTime > 0) {
                    seekToInAdvance = playTime;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the current URL, lower-cased, contains ".mp3" anywhere, including the query. For
     * example, "a/track.MP3?x=1" counts as audio. Null data or URL gives false.
     */
    public boolean isAudioFile() {
        try {
            if (jzDataSource != null
                    && jzDataSource.getCurrentUrl() != null) {
                if (jzDataSource.getCurrentUrl().toString().toLowerCase().contains(".mp3")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * firstStart is set again so the next onProgress repeats the network check and message. When
     * state is 6 the player is not reset; the record is zeroed instead.
     */
    @Override
    public void reset() {
        try {
            firstStart = true;
            dismissProgressDialog();
            if (state != 6) {
                super.reset();
            } else {
                saveVideoRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAutoCompletion() {
        // The record is written before super.onAutoCompletion() runs.
        saveVideoRecord();
        super.onAutoCompletion();
    }

    /**
     * Binds speedMap entries to list rows by position. The map passed in is kept by reference
     * until setSpeedMap replaces it.
     */
    class SpeedAdapter extends RecyclerView.Adapter<SpeedViewHolder> {
        private HashMap<Integer, WebVideoDoubleSpeed> speedMap;
        private LayoutInflater inflater;

        public SpeedAdapter(HashMap<Integer, WebVideoDoubleSpeed> speedMap) {
            this.speedMap = speedMap;
            inflater = LayoutInflater.from(appContext);
        }

        @Override
        public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
            // An empty or null map binds nothing. getItemCount returns 0 in that case, so no rows
            // are bound.
            if (speedMap == null || speedMap.size() == 0) {
                return;
            }
            // 根据position设置数据
            if (position == 0) {
                holder.firstMark.setVisibility(View.VISIBLE);
            } else {
                holder.firstMark.setVisibility(View.GONE);
            }
            int bgId = speedMap.get(position).getBgId();
            WebVideoDoubleSpeed model = speedMap.get(position);
            // bgId 1 marks the selected speed with the highlighted background; any other value
            // uses the plain one.
            if (bgId == 1) {
                holder.speedBackground.setBackgroundResource(R.drawable.bg_speed_item);
            } else {
                holder.speedBackground.setBackgroundResource(R.drawable.bg_speed_item_False);
            }
            Float speedValue = model.getaFloat();
            holder.speedLabel.setText(String.valueOf(speedValue));

            holder.speedLabel.setOnClickListener(view -> onSpeedSelected(speedValue, position, view));
        }

        /**
         * Logs the change, restarts the dismiss timer and hides the panel. Only when trySetSpeed
         * accepts the value is the label updated, the speed saved and the selection moved;
         * otherwise a toast says the speed cannot change.
         */
        private void onSpeedSelected(Float speedValue, int position, View view) {
            BrowserUtils.logEvent("video_speedchange");
            startDismissControlViewTimer();
            speedPanel.setVisibility(View.GONE);
            if (mediaInterface != null) {
                if (((JZMediaExo) mediaInterface).trySetSpeed(speedValue)) {
                    speedText.setText(String.valueOf(speedValue));

                    WebVideoChecker.saveSpeed(appContext, speedValue);
                    // The outer speedMap is the one refreshSpeedList reloads, so the selection is
                    // written there. setSpeedMap then points the adapter at it, since
                    // refreshSpeedList replaces the outer field without updating the adapter.
                    HashMap<Integer, WebVideoDoubleSpeed> speeds = MyJzvdStd.this.speedMap;
                    for (int i = 0; i < speeds.size(); i++) {
                        if (position == i) {
                            speeds.get(i).setBgId(1);
                        } else {
                            speeds.get(i).setBgId(0);
                        }
                    }
                    setSpeedMap(speeds);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(appContext, "不支持改变倍速", Toast.LENGTH_LONG).show();
                }
            }

        }

        @NonNull
        @Override
        public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but not attaching gives the row the parent's layout
            // params; the RecyclerView attaches it.
            View itemView = inflater.inflate(R.layout.speed_item_view, parent, false);
            return new SpeedViewHolder(itemView);
        }

        public void setSpeedMap(HashMap<Integer, WebVideoDoubleSpeed> speedMap) {
            this.speedMap = speedMap;
        }

        @Override
        public int getItemCount() {
            if (speedMap == null || speedMap.size() == 0) {
                return 0;
            }
            return speedMap.size();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        updateStartImage();
        // The banner is restored here only when screen is not 1.
        if (screen != 1) {
            setTv2xSpeedType(speedType);
        }
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
        lockButton.setVisibility(VISIBLE);

        if (isAudioFile()) {
            fullscreenDownload.setVisibility(GONE);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(audioCover.getLayoutParams());
            params.width = BrowserUtils.dpToPx(174);
            params.height = BrowserUtils.dpToPx(174);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            audioCover.setLayoutParams(params);
        } else {
            fullscreenDownload.setVisibility(VISIBLE);
        }

        fullscreenButton.setImageResource(R.drawable.jz_icon_fulldis);
        WebVideoChecker.setFullscreen(appContext, true);
        batteryTimeLayout.setVisibility(GONE);
        boolean isVideoShowGuide = ConfigPrefs.isVideoShowGuide(appContext);
        // The guide is shown only while ConfigPrefs says it has not been shown. The flag is saved
        // at once, so later entries skip it even if the countdown is cut short.
        if (screen == 1 && !isVideoShowGuide) {
            autoHideView.setVisibility(VISIBLE);
            if (!controlsShowing) {
                messageHandler.sendEmptyMessage(hideControlsMsg);
            }
            ConfigPrefs.setVideoShowGuide(appContext, true);
            controlsShowing = true;
        } else {
            if (autoHideView.getVisibility() == VISIBLE) {
                autoHideView.setVisibility(GONE);
            }

        }

        // Restores the brightness last saved by a swipe before the larger layout is applied.
        syncSystemBrightness();

        layoutAudioMode();

        bottomControls.setVisibility(GONE);
        titleTextView.setPadding(BrowserUtils.dpToPx(12), 0, BrowserUtils.dpToPx(12), 0);
    }

    @Override
    public void setUp(JZDataSource dataSource, int screen, Class mediaInterfaceClass) {
        super.setUp(dataSource, screen, mediaInterfaceClass);
        batteryTimeLayout.setVisibility(GONE);
        if (screen == 1) {
            fullscreenButton.setImageResource(R.drawable.jz_icon_fulldis);
            WebVideoChecker.setFullscreen(appContext, true);
        } else if (screen == 0) {
            fullscreenButton.setImageResource(R.drawable.jz_icon_full);
            WebVideoChecker.setFullscreen(appContext, false);
        }
        float speed = WebVideoChecker.getSpeed(appContext);
        speedText.setText(String.valueOf(speed));
        updateDownloadVisibility();
    }

    /**
     * When the history holds a replay URL for the current page that differs from the playing
     * source, posts it as "videoUrl" in an onCkeckVideoUrlReplay event. Before loadPlayTime has
     * run, videoHistory is null and the call ends in the catch.
     */
    public void verifyVideoReplay() {
        try {
            if (mediaInterface == null || jzDataSource == null || controller == null) {
                return;
            }

            String pageUrl = videoHistory.getReplayUrl(controller.getCurrentTab().webView.getUrl());
            if (!TextUtils.isEmpty(pageUrl) && !jzDataSource.getCurrentUrl().equals(pageUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", pageUrl);
                BundleEvent.post("onCkeckVideoUrlReplay", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows the unlock icon and restarts the dismiss timer. The result is true only when
     * screen is 1 and the player is locked.
     */
    public boolean showUnlockIcon() {
        try {
            lockButton.setImageResource(R.drawable.jz_icon_unlock);
            lockButton.setVisibility(VISIBLE);
            startDismissControlViewTimer();
            if (screen == 1 && locked) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Read by updateDownloadVisibility during setUp, so it must be set before setUp for the host
     * check to use it.
     */
    public void setCurrentUrl(String value) {
        this.currentUrl = value;
    }

    /**
     * Supplies the controller used for page URLs, desktop mode, orientation switching and history.
     * Null leaves those paths skipped.
     */
    public void setUI(BrowserUiController controller) {
        this.controller = controller;
    }

    /**
     * Calls super.startVideo() directly, skipping this class's reset(), pausedByUser clear,
     * play-time load and site report.
     */
    public void startPlayer() {
        super.startVideo();
    }

    @Override
    public void showWifiDialog() {
        // A null connectivity result goes to onStateError(), and false goes to
        // super.showWifiDialog(). True starts the video, so a connected device gets no prompt.
        Boolean connected = BrowserUtils.getNetworkConnectivity(appContext);
        if (connected == null) {
            onStateError();
        } else if (!connected) {
            super.showWifiDialog();
        } else {
            startVideo();
        }
    }

    @Override
    public void startVideo() {
        // reset() runs first. When state is 6 it writes a zero play time instead of resetting, so a
        // finished video starts over.
        reset();
        pausedByUser = false;
        super.startVideo();
        // Must follow super.startVideo(). This call also creates videoHistory, which saveProgress,
        // saveVideoRecord and verifyVideoReplay rely on; before the first call, those methods end
        // in their catch blocks.
        loadPlayTime();
        try {
            if (controller != null) {
                // Reports the page URL with the values 2 and 1 to RemoteConfigApi. Any failure is
                // ignored without a trace.
                RemoteConfigApi.recordSiteMonitor(appContext, 2, 1, controller.getCurrentTab().webView.getUrl());
            }
        } catch (Exception e) {}
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        WebVideoChecker.setFullscreen(appContext, false);
        if (AppConstants.loopPlayback) {
            mRetryBtn.performClick();
        }
    }

    /**
     * Makes the loading bar visible again and makes setAllControlsVisiblity pass VISIBLE for it
     * until onStatePlaying() clears it.
     */
    public void showBottomBar() {
        controlVisibility = View.VISIBLE;
        if (loadingProgressBar.getVisibility() == INVISIBLE) {
            loadingProgressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToPauseShow() {
        setAllControlsVisiblity(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
        updateStartImage();
    }

    @Override
    public void changeUiToNormal() {
        setAllControlsVisiblity(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updateStartImage();
    }

    @Override
    public void setAllControlsVisiblity(int topVisibility, int bottomVisibility, int startVisibility, int loadingVisibility,
                   int thumbVisibility, int progressVisibility, int retryVisibility) {
        // When screen is 1 and the player is locked, each call only flips the lock button and leaves
        // everything else as it is. A tap therefore shows or hides just the unlock icon.
        if (screen == 1) {
            if (locked) {
                // 锁屏状态下只切换锁屏按钮
                lockButton.setVisibility(lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
                lockButton.setImageResource(R.drawable.jz_icon_unlock);
            } else {
                // In this branch INVISIBLE from the caller becomes GONE for the custom views, so
                // they take no space when hidden.
                lockButton.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
                bottomLayout.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
                if (isAudioFile()) {
                    fullscreenDownload.setVisibility(GONE);
                } else {
                    fullscreenDownload.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
                }
                lockButton.setImageResource(R.drawable.jz_icon_lock);
                // The fourth argument is controlVisibility rather than loadingVisibility, so onStatePlaying()
                // and showBottomBar decide it, not the caller.
                super.setAllControlsVisiblity(topVisibility, bottomVisibility, startVisibility, controlVisibility,
                        thumbVisibility, progressVisibility, retryVisibility);
                if (topVisibility == INVISIBLE && speedPanel.getVisibility() == VISIBLE) {
                    speedPanel.setVisibility(GONE);
                }
                bottomControls.setVisibility(GONE);
            }
        } else {
            lockButton.setVisibility(GONE);
            super.setAllControlsVisiblity(topVisibility, bottomVisibility, startVisibility, controlVisibility,
                    thumbVisibility, progressVisibility, retryVisibility);
            // When screen is not 1, the bottom controls follow topVisibility directly, and
            // fullscreenDownload is always hidden.
            bottomControls.setVisibility(topVisibility);
            bottomLayout.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
            fullscreenDownload.setVisibility(GONE);
            if (topVisibility == INVISIBLE && speedPanel.getVisibility() == VISIBLE) {
                speedPanel.setVisibility(GONE);
            }
        }
    }

    @Override
    public void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        JzvdStd.DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new JzvdStd.DismissControlViewTimerTask();
        JzvdStd.DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 5000);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        cancelDismissControlViewTimer();
    }

    /**
     * duration is in seconds, as onStatePlaying() passes it. For example, 30 hides the button and
     * disables progressBar, while 31 shows the button and enables it.
     */
    public void updateSpeedButton(int duration) {
        // Below API 23 the speed button stays hidden and progressBar is left as it is. Otherwise the
        // button shows only for media longer than 30 s, and progressBar is disabled for 30 s or less.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            speedText.setVisibility(View.GONE);
        } else if (duration > 30) {
            speedText.setVisibility(VISIBLE);
            progressBar.setEnabled(true);
        } else {
            speedText.setVisibility(View.GONE);
            progressBar.setEnabled(false);
        }
    }

    @Override
    public void dissmissControlView() {
        post(() -> updateOverlayVisibility());
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
        audioCover.setVisibility(View.GONE);
    }

    @Override
    public void changeStartButtonSize(int screen) {
    }

    @Override
    public void onStateError() {
        if (BrowserUtils.getNetworkConnectivity(appContext) == null) {
            super.onStateError();
        } else {
            this.errorPanel.setVisibility(VISIBLE);
            if (this instanceof MyFullScreenJzvdStd) {
                secondaryButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) primaryButton.getLayoutParams();
                params.removeRule(RelativeLayout.LEFT_OF);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                secondaryButton.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) primaryButton.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, R.id.load_panel_center);
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        lockButton.setVisibility(GONE);
        fullscreenDownload.setVisibility(GONE);
        fullscreenButton.setImageResource(R.drawable.jz_icon_full);
        WebVideoChecker.setFullscreen(appContext, false);
        resetBrightness();

        layoutSmallMode();

        bottomControls.setVisibility(VISIBLE);
        titleTextView.setPadding(BrowserUtils.dpToPx(29), 0, BrowserUtils.dpToPx(12), 0);
    }

    @Override
    public void onStatePlaying() {
        controlVisibility = View.INVISIBLE;
        if (loadingProgressBar.getVisibility() == VISIBLE) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }
        try {
            // A position restored from history in loadPlayTime takes precedence over
            // JZUtils.getSavedProgress(...). seekToInAdvance is cleared so it is used only once.
            if (seekToInAdvance != 0) {
                if (mediaInterface != null) {
                    mediaInterface.seekTo(seekToInAdvance);
                }
                seekToInAdvance = 0;
            } else {
                long position = JZUtils.getSavedProgress(getContext(), jzDataSource.getCurrentUrl());
                if (position != 0) {
                    if (mediaInterface != null) {
                        mediaInterface.seekTo(position);
                    }

                }
            }
            state = 4;
            startProgressTimer();
            changeUiToPlayingClear();


            // getDuration() is in ms, so this is whole seconds. For example, 95500 ms gives 95.
            long duration = getDuration() / 1000;
            updateSpeedButton((int) duration);

            float speed = WebVideoChecker.getSpeed(appContext);

            // Speed 1 needs no change. The label changes only when trySetSpeed accepts the saved
            // speed.
            if (speed != 1f && mediaInterface != null) {
                if (((JZMediaExo) mediaInterface).trySetSpeed(speed)) {
                    speedText.setText(speed + "");
                }
            }
            setAllControlsVisiblity(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            updateStartImage();
            startDismissControlViewTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static form of verifyVideoReplay for a given web view: builds its own VideoHistoryDao and
     * posts the stored replay URL, if any, as "videoUrl" in an onCkeckVideoUrlReplay event.
     */
    public static void checkReplayVideo(WebView webView) {
        try {
            SQLiteDatabase db = VideoDbManager.getInstance().getDatabase();
            VideoHistoryDao videoHistory = new VideoHistoryDao(db, BrowserApplication.getInstance());
            String url = videoHistory.getReplayUrl(webView.getUrl());
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", url);
                BundleEvent.post("onCkeckVideoUrlReplay", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tag on the web view is taken as the sign that a player is attached. All videos are
     * released and the tag is cleared; without a tag nothing happens.
     */
    public static void clearVideoTag(WebView view) {
        try {
            if (view != null && view.getTag() != null) {
                Jzvd.releaseAllVideos();
                view.setTag(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存视频断点
     */
    public void saveProgress(boolean checkProgresss) {
        try {
            if (mediaInterface != null
                    && jzDataSource != null
                    && controller != null && (mediaInterface.getCurrentPosition() > 1000 || !checkProgresss)) {
                WebVideBean videoModel = new WebVideBean();
                String pageUrl = controller.getCurrentTab().webView.getUrl();
                videoModel.setPageUrl(pageUrl);
                videoModel.setVideoUrl(jzDataSource.getCurrentUrl().toString());
                videoModel.setPlayTime(mediaInterface.getCurrentPosition());
                videoHistory.saveRecord(videoModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a play time of 0 so the next start begins at the beginning. seekToInAdvance is
     * cleared for the same reason.
     */
    private void saveVideoRecord() {
        seekToInAdvance = 0;
        try {
            if (controller != null) {
                WebVideBean videoModel = new WebVideBean();
                String pageUrl = controller.getCurrentTab().webView.getUrl();
                videoModel.setPageUrl(pageUrl);
                videoModel.setVideoUrl(jzDataSource.getCurrentUrl().toString());
                videoModel.setPlayTime(0);
                videoHistory.saveRecord(videoModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the media, moves the UI to the paused state, then stores the position only if it is
     * past 1000 ms.
     */
    private void pauseAndSave() {
        if (mediaInterface != null) {
            mediaInterface.pause();
        }
        onStatePause();
        saveProgress(true);
    }

    /**
     * Starts the media again and runs onStatePlaying(), which also seeks once when seekToInAdvance
     * is set.
     */
    private void resumePlayback() {
        if (mediaInterface != null) {
            mediaInterface.start();
        }
        onStatePlaying();
    }

    /**
     * Unlocking restores the controls unless the retry layout is showing. Locking hides the
     * controls through the library's own dismiss, then the bottom layout, fullscreen download and
     * bottom controls.
     */
    private void toggleLock() {
        if (locked) {
            lockButton.setImageResource(R.drawable.jz_icon_lock);
            locked = false;
            if (mRetryLayout.getVisibility() != View.VISIBLE) {
                setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            }
        } else {
            // 锁定：显示解锁图标，隐藏倍速面板和底部按钮
            lockButton.setImageResource(R.drawable.jz_icon_unlock);
            Toast.makeText(appContext, "已锁定", Toast.LENGTH_SHORT).show();
            // Calls the library version directly, so the hiding happens now instead of being
            // posted as in this class's dissmissControlView().
            super.dissmissControlView();
            // speedPanel is hidden only when state is not 0, 7 or 6.
            if (state != 0
                    && state != 7
                    && state != 6) {
                speedPanel.setVisibility(GONE);
            }
            locked = true;
            bottomLayout.setVisibility(View.GONE);
            fullscreenDownload.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        }

        updateStartImage();

        JZTextureView textureView = this.textureView;
        // Orientation is re-applied only when textureView's height is below its width. Unlocked with system
        // auto-rotate on gives user landscape. Locked, or with auto-rotate off, it freezes the
        // current orientation.
        if (textureView != null && textureView.currentVideoHeight < textureView.currentVideoWidth) {
            int autoRotate = 0;
            try {
                autoRotate = Settings.System.getInt(appContext.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (!locked && autoRotate == 1) {
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            } else {
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
            }
            JZUtils.setRequestedOrientation(getContext(), Jzvd.FULLSCREEN_ORIENTATION);
        }
    }

    /**
     * Mode 0 leaves fullscreen when screen is 1 and enters it otherwise, telling
     * FloatWindowManager about either change. Any other mode only leaves.
     */
    public void toggleFullscreen(int mode, boolean applyOrientation) {
        if (mode == 0) {
            // Does nothing once state is 6, in both branches.
            if (state == 6) {
                return;
            }
            if (screen == 1) {
                if (FloatWindowManager.isFloatWindowCreated()) {
                    FloatWindowManager.onExitFullscreen(appContext);
                }
                Jzvd.backPress();
                WebVideoChecker.setFullscreen(appContext, false);
            } else {
                if (FloatWindowManager.isFloatWindowCreated()) {
                    FloatWindowManager.onEnterFullscreen(appContext);
                }
                if (applyOrientation) {
                    // When textureView's height exceeds its width, portrait is requested. Otherwise landscape is
                    // used, following the sensor only when the system auto-rotate setting is 1. A
                    // missing setting counts as 0.
                    JZTextureView textureView = this.textureView;
                    if (textureView != null && textureView.currentVideoHeight > textureView.currentVideoWidth) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        int autoRotate;
                        try {
                            autoRotate = Settings.System.getInt(appContext.getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                            autoRotate = 0;
                        }
                        if (autoRotate == 1) {
                            Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        } else {
                            Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    }
                }
                // The player is paused before the first fullscreen entry so the guide shows over a
                // still video; the guide countdown resumes it when it ends in screen 1.
                if (!ConfigPrefs.isVideoShowGuide(appContext)) {
                    pauseAndSave();
                }
                gotoScreenFullscreen();
                WebVideoChecker.setFullscreen(appContext, true);
            }
        } else {
            if (state == 6) {
                return;
            }
            Jzvd.backPress();
            WebVideoChecker.setFullscreen(appContext, false);
        }
    }

    /**
     * The map is reloaded on every call. A new adapter is built only the first time; later calls
     * just notify it, and onSpeedSelected updates its map reference.
     */
    private void refreshSpeedList() {
        speedMap = WebVideoChecker.getSpeedMap();
        if (speedAdapter == null) {
            speedAdapter = new SpeedAdapter(speedMap);
            speedList.setAdapter(speedAdapter);
        } else {
            speedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the stop icons and hides the replay text and the library start button. For audio, the
     * first call shows the cover and starts the rotation; later calls with the cover visible
     * resume it.
     */
    private void showPlayingState() {
        super.startButton.setImageResource(R.drawable.jz_icon_stop);
        if (audioCover.getVisibility() != VISIBLE) {
            if (isAudioFile()) {
                audioCover.setVisibility(VISIBLE);
                if (screen == 1) {
                    orientationButton.setVisibility(View.GONE);
                } else {
                    orientationButton.setVisibility(View.VISIBLE);
                }
                coverRotateAnimator.start();
            }
        } else {
            coverRotateAnimator.resume();
        }
        startButton.setImageResource(R.drawable.jz_icon_stop);
        replayTextView.setVisibility(View.GONE);
        super.startButton.setVisibility(View.GONE);
    }

    @Override
    public void updateStartImage() {
        if (state == 4) {
            showPlayingState();
        } else if (state == 7) {
            super.startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.GONE);
        } else if (state == 6) {
            // 播放完毕
            super.startButton.setVisibility(View.VISIBLE);
            super.startButton.setImageResource(R.drawable.jz_icon_refresh_bg);
            replayTextView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(GONE);
            fullscreenDownload.setVisibility(View.GONE);

            if (isAudioFile()) {
                coverRotateAnimator.cancel();
            }

        } else if (state == 5) {
            // 播放停止切换为暂停状态
            startButton.setImageResource(R.drawable.jz_icon_start);
            replayTextView.setVisibility(View.GONE);

            if (isAudioFile()) {
                // 暂停按钮消失
                super.startButton.setVisibility(View.INVISIBLE);
                super.startButton.setImageResource(R.drawable.jz_icon_start_bg);
                coverRotateAnimator.pause();
            } else if (pausedByUser) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                super.startButton.setVisibility(View.INVISIBLE);
            } else {
                super.startButton.setVisibility(VISIBLE);
                super.startButton.setImageResource(R.drawable.jz_icon_start_bg);
            }
        } else {
            // 其他： 非播放状态下显示开始图标
            super.startButton.setImageResource(R.drawable.jz_icon_start_bg);
            startButton.setImageResource(R.drawable.jz_icon_start);
            replayTextView.setVisibility(View.GONE);
        }

        if (!locked && bottomContainer.getVisibility() == VISIBLE) {
            moreLayout.setVisibility(VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setTv2xSpeedType(speedType);
    }

    /**
     * 重置控制面板显示状态
     */
    public void resetControls() {
        lockButton.setVisibility(INVISIBLE);
        bottomControls.setVisibility(GONE);
        // Both blocks skip state values 0, 7 and 6, leaving the controls and speedPanel as they are in
        // those states.
        if (state != 0
                && state != 7
                && state != 6) {
            // Posting lets the hiding run after the current layout pass and from any thread
            // calling resetControls.
            post(() -> hideAllControls());
        }
        if (state != 0
                && state != 7
                && state != 6) {
            speedPanel.setVisibility(GONE);
        }
    }

    /**
     * Hides the top and bottom bars, start button and custom controls, then updateStartImage hides
     * moreLayout along with the bottom container.
     */
    private void hideAllControls() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        super.startButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        fullscreenDownload.setVisibility(View.GONE);
        updateStartImage();
        // Any open clarity popup is closed along with the controls.
        PopupWindow popupWindow = clarityPopWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // bottomProgressBar stays visible only when screen is 2.
        if (screen != 2) {
            bottomProgressBar.setVisibility(GONE);
        }

        // Hiding controls keeps a running speed banner on screen.
        setTv2xSpeedType(speedType);
    }

    /**
     * The stored value is on the 0 to 255 scale and is cut to an int. For example, 0.5 saved as
     * 127.5 becomes 127. A stored 0 leaves brightness unchanged.
     */
    private void syncSystemBrightness() {
        try {
            float brightBar = ConfigPrefs.getVideoBrightness(appContext);
            if (brightBar != 0) {
                int brightness = (int) brightBar;

                DeviceUtils.setScreenBrightness(appContext, brightness);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the 38 dp button sizes and margins used in fullscreen, hides the orientation switch and
     * enlarges the audio cover. setDownloadState then applies the icon for the current status
     * again.
     */
    private void layoutAudioMode() {
        RelativeLayout.LayoutParams params7 =
                (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
        params7.height = BrowserUtils.dpToPx(38);
        params7.width = BrowserUtils.dpToPx(38);
        params7.rightMargin = BrowserUtils.dpToPx(13);


        RelativeLayout.LayoutParams params8 =
                (RelativeLayout.LayoutParams) loopButton.getLayoutParams();
        params8.height = BrowserUtils.dpToPx(38);
        params8.width = BrowserUtils.dpToPx(38);
        params8.rightMargin = BrowserUtils.dpToPx(13);
        params8.topMargin = BrowserUtils.dpToPx(20);
        orientationButton.setVisibility(GONE);

        if (isAudioFile()) {
            fullscreenDownload.setVisibility(GONE);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(audioCover.getLayoutParams());
            params.width = BrowserUtils.dpToPx(174);
            params.height = BrowserUtils.dpToPx(174);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            audioCover.setLayoutParams(params);
        }
        setDownloadState(downloadState);
    }

    /**
     * Sets the 30 dp button sizes and margins used on the normal screen, shows the orientation
     * switch and a 110 dp cover for audio, and applies the download icon again.
     */
    private void layoutSmallMode() {
        RelativeLayout.LayoutParams params7 =
                (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
        params7.height = BrowserUtils.dpToPx(30);
        params7.width = BrowserUtils.dpToPx(30);
        params7.rightMargin = BrowserUtils.dpToPx(6);


        RelativeLayout.LayoutParams params8 =
                (RelativeLayout.LayoutParams) loopButton.getLayoutParams();
        params8.height = BrowserUtils.dpToPx(30);
        params8.width = BrowserUtils.dpToPx(30);
        params8.rightMargin = BrowserUtils.dpToPx(6);
        params8.topMargin = BrowserUtils.dpToPx(10);

        RelativeLayout.LayoutParams params6 =
                (RelativeLayout.LayoutParams) orientationButton.getLayoutParams();
        params6.height = BrowserUtils.dpToPx(30);
        params6.width = BrowserUtils.dpToPx(30);
        params6.rightMargin = BrowserUtils.dpToPx(6);
        params6.topMargin = BrowserUtils.dpToPx(10);

        if (isAudioFile()) {
            orientationButton.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(audioCover.getLayoutParams());
            params.width = BrowserUtils.dpToPx(110);
            params.height = BrowserUtils.dpToPx(110);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            audioCover.setLayoutParams(params);
        }
        setDownloadState(downloadState);
    }

    /**
     * Runs after the long press switches to 2x. Type 2 is used when the saved speed is already 2,
     * type 1 otherwise, and the banner is hidden when not playing in screen 1.
     */
    private void updateSpeedIndicator() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (state == 4 &&
                screen == 1) {
            float speed = WebVideoChecker.getSpeed(appContext);
            if (speed == 2.0f) {
                setTv2xSpeedType(2);
            } else {
                setTv2xSpeedType(1);
            }
        } else {
            setTv2xSpeedType(0);
        }
    }

    /**
     * 0 hides the banner and clears speedType. 1 shows the icon with plain text, 2 shows styled
     * text without the icon, and both set a 30 dp top margin on the layout.
     */
    private void setTv2xSpeedType(int type) {
        if (type > 0) {
            LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) tv2xSpeed.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) speedTypeLayout.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.dpToPx(appContext, 30);
            speedTypeLayout.setLayoutParams(layoutParams);
            if (type == 1) {
                speedTypeLayout.setVisibility(View.VISIBLE);
                tv2xIcon.setVisibility(View.VISIBLE);
                parmas.leftMargin = DeviceUtils.dpToPx(appContext, 5);
                parmas.rightMargin = DeviceUtils.dpToPx(appContext, 15);
                tv2xSpeed.setText("2倍速");
                tv2xSpeed.setTextColor(getResources().getColor(R.color.tv_2x_color));
                speedTypeLayout.setBackgroundResource(R.drawable.video_fastforward_bg1);
                tv2xSpeed.setLayoutParams(parmas);
                // speedType remembers the banner so that changeUiToPlayingClear(),
                // changeUiToPlayingShow() and hideAllControls can show it again.
                speedType = 1;
            } else if (type == 2) {
                speedTypeLayout.setVisibility(View.VISIBLE);

                SpannableString text = new SpannableString("当前已是 2倍速 播放");
                ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.tv_2x_color));
                ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                // Spans are end-exclusive: characters 0 to 3 and 9 to 10 are white, and 5 to 7 use
                // tv_2x_color. The ranges must be changed if the text changes.
                text.setSpan(span1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(span2, 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(span3, 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv2xIcon.setVisibility(View.GONE);
                tv2xSpeed.setText(text);
                speedTypeLayout.setBackgroundResource(R.drawable.video_fastforward_bg2);
                parmas.leftMargin = DeviceUtils.dpToPx(appContext, 15);
                parmas.rightMargin = DeviceUtils.dpToPx(appContext, 15);
                tv2xSpeed.setLayoutParams(parmas);
                speedType = 2;
            }
        } else {
            speedType = 0;
            speedTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter named state is the download status and hides the player's state field here. It
     * is stored and shown only while the download button is visible; otherwise the call is
     * ignored.
     */
    public void setDownloadState(int state) {
        try {
            if (downloadButton != null
                    && downloadButton.getVisibility() == VISIBLE) {
                if (state == 5) {
                    downloadButton.setImageResource(R.drawable.video_icon_downloaded);
                } else if (state == 6) {
                    downloadButton.setImageResource(R.drawable.video_icon_loading_error);
                } else {
                    downloadButton.setImageResource(R.drawable.video_icon_downloading);
                }
                downloadState = state;
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.setStatus(downloadState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
