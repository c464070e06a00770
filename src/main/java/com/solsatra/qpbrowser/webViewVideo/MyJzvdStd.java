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
import cn.jzvd.v;
import cn.jzvd.x;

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
    private RecyclerView speedList;

    //播放速度
    private SpeedAdapter speedAdapter;
    private HashMap<Integer, WebVideoDoubleSpeed> speedMap;

    private VideoHistoryDao videoHistory;

    private Context appContext;
    private BrowserUiController controller;


    /** 锁屏状态 */
    private boolean locked = false;

    /** 速度布局 */
    private RelativeLayout speedPanel;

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
    public int controlVisibility = View.VISIBLE;

    /** 页码链接的地址 */
    private String currentUrl;

    /** 首次播放 */
    private boolean firstStart = true;


    private int speedState = 0;
    private int fastSpeedMsg = 100;
    private int hideControlsMsg = 101;
    private int downloadState = 0;
    private LinearLayout speedTypeLayout;
    private ImageView tv2xIcon;
    private TextView tv2xSpeed;
    /**
     * Static, so one value is shared by every player instance. It is set on a user pause and
     * cleared in Q(), and s0 uses it to keep d0 and o hidden during that pause.
     */
    public static boolean pausedByUser;
    private TextView speedText;
    private TextView totalTime;
    private ImageView startButton;
    private RelativeLayout moreLayout;
    private int speedType;

    private DownloadProgressDialog downloadDialog;
    private View errorPanel;
    private Button primaryButton;
    private Button secondaryButton;
    private ImageView audioCover;
    private ObjectAnimator coverRotateAnimator;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            // Fires 1000 ms after touch down unless cancelled. speedState becomes 2 only when the
            // player accepts the change, and that value later tells endSpeedUp to restore the
            // saved speed.
            if (msgId == fastSpeedMsg) {
                if (j_2 != null && ((JZMediaExo) j_2).setSpeed(2f)) {
                    speedState = 2;
                    updateSpeedIndicator();
                }
            } else if (msgId == hideControlsMsg) {
                // Reposts itself every 1000 ms, so the guide overlay stays for about five ticks.
                // It is then hidden, and playback resumes when d is 1. controlsShowing stays true
                // meanwhile, so E() does not start a second chain.
                if (countdownSeconds < 5) {
                    this.sendEmptyMessageDelayed(hideControlsMsg, 1000);
                    countdownSeconds++;
                    controlsShowing = true;
                } else {
                    if (d == 1) {
                        resumePlayback();
                    }
                    autoHideView.setVisibility(View.GONE);
                    controlsShowing = false;
                }
            }
        }
    };
    private boolean controlsShowing;
    private int countdownSeconds;

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyJzvdStd(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_jzvdstd;
    }

    @Override
    public void n(Context context) {
        super.n(context);
        appContext = context;
        speedText = findViewById(R.id.playbackButton);
        speedText.setOnClickListener(this);
        audioCover = findViewById(R.id.image);
        speedList = findViewById(R.id.speed_list_view);
        LinearLayoutManager layout = new LinearLayoutManager(appContext);
        layout.setOrientation(RecyclerView.HORIZONTAL);
        speedList.setLayoutManager(layout);
        speedList.setItemAnimator(new DefaultItemAnimator());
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
        touchSurface.setOnTouchListener((view, motionEvent) -> onTouchDispatch(view, motionEvent));
        q.setOnClickListener(view -> onFullscreenClick(view));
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

        // One full turn every 12000 ms at constant speed, repeating forever. s0 starts, pauses,
        // resumes and cancels it.
        coverRotateAnimator = ObjectAnimator.ofFloat(audioCover, "rotation", 0, 360);
        coverRotateAnimator.setDuration(12000);
        coverRotateAnimator.setInterpolator(new LinearInterpolator());
        coverRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // For audio, orientationButton is shown only when d is not 1.
        if (isAudioFile()) {
            audioCover.setVisibility(VISIBLE);
            if (d == 1) {
                orientationButton.setVisibility(View.GONE);
            } else {
                orientationButton.setVisibility(View.VISIBLE);
            }
        } else {
            audioCover.setVisibility(View.GONE);
            orientationButton.setVisibility(View.GONE);
        }
    }

    public void applyLanguage(){
        if(q != null) {
            // Runs 1000 ms later and applies the stored orientation preference. It casts
            // appContext to Activity, so the view must be created with an Activity context.
            q.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserUtils.setOrientation((Activity) appContext,PreferenceStore.getOrientationStatus(appContext));
                }
            },1000);
        }
    }

    @Override
    public void m() {
        super.m();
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

    private void updateOverlayVisibility() {
        // 锁屏状态下只隐藏锁屏按钮
        if (d == 1 && locked) {
            lockButton.setVisibility(View.INVISIBLE);
            s0();
        } else {
            resetControls();
        }
    }

    /**
     * 去下载管理器
     */
    private void openDownloadManager(int status) {
        downloadDialog.dismiss();
        if (!FileUtils.isExternalStorageAvailable()) {
            Toast.makeText(appContext, appContext.getString(R.string.web_loading_external_storage_title), Toast.LENGTH_SHORT).show();
            return;
        }
        // result is 1 only for status 5, the state setDownloadState shows as downloaded; every
        // other status passes 0.
        int result = 0;
        if (status == 5) {
            result = 1;
        }
        PreferenceStore.setShowDownloadNotice(appContext, false);
        Intent intent = new Intent();
        intent.setClass(appContext, DownloadManagerActivity.class);
        intent.putExtra("result", result);
        DeviceUtils.startActivitySafely(appContext, intent);
        // When d is 1, Jzvd.b() runs after the activity is started.
        if (d == 1) {
            Jzvd.b();
        }
    }

    private void handleTinyTouch(View view, MotionEvent event) {
        if (A == null) {
            return;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        int id = view.getId();
        if (id == R.id.surface_container && handleSwipeGesture(event)) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                C = true;
                D = touchX;
                E = touchY;
                F = false;
                G = false;
                H = false;
                lastMoveTime = new Date().getTime();
                scheduleSpeedUp();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // 手指移动的时候
                float deltaX = touchX - D;
                float deltaY = touchY - E;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                long nowTime = new Date().getTime();

                cancelSpeedUp(deltaX, deltaY);

                if (!G && !F && !H) {
                    if (absDeltaX > 80 || absDeltaY > 80) {
                        c();
                        if (absDeltaX >= 80) {
                            if (c != 7) {
                                G = true;
                                I = getCurrentPositionWhenPlaying();
                            }
                        } else {
                            //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                            if (D < y_2 * 0.5f) {
                                H = true;
                            } else {
                                F = true;
                                J = A.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }
                if (G && !locked) {
                    long duration = getDuration();
                    // Multiplying and dividing by 1000 leaves the value in milliseconds.
                    // lastMoveTime is set only on ACTION_DOWN, so this is the time since the
                    // finger went down, not since the previous move.
                    Long offsetTime = (nowTime - lastMoveTime) * 1000 / 1000;
                    // Under 500 ms the drag counts as a flick and jumps a fixed step. The step is
                    // 10 s while deltaX stays within a quarter of y_2 and 20 s beyond that, in
                    // either direction. A value of exactly 0 ms falls through to the proportional
                    // branch.
                    if (0 < offsetTime && offsetTime < 500) {
                        if (deltaX > 0 && deltaX < this.y_2 / 4.0f) {
                            L = I + 10000L;
                        } else if (deltaX > this.y_2 / 4.0f) {
                            L = I + 20000L;
                        } else if (deltaX < 0 && deltaX > -(float) this.y_2 / 4.0f) {
                            L = I - 10000L;
                        } else {
                            L = I - 20000L;
                        }
                    } else {
                        // Proportional seek: dragging half of y_2 moves 130 s. For example, y_2
                        // 1080 and deltaX 270 give 130000 * 270 / 540 = 65000 ms past I.
                        L = (int) (I + 130000.0f * deltaX / (this.y_2 / 2.0f));
                    }

                    // The target is capped at duration. The lower side is passed on as computed.
                    if (L > duration) {
                        L = duration;
                    }
                    String seekTime = x.l(L);
                    String totalTime = x.l(duration);
                    M(deltaX, seekTime, L, totalTime, duration);
                }

            } else if (action == MotionEvent.ACTION_UP) {
                endSpeedUp();
                n0();
                C = false;
                h();
                i();
                g();

                if (G && !locked) {
                    try {
                        if (j_2 != null) {
                            j_2.seekTo(L);
                        }

                        long duration = getDuration();
                        // Percent of duration, dividing by 1 when duration is 0 to avoid division
                        // by zero. For example, L 30000 and duration 120000 give 25.
                        int progress = (int) (L * 100 / (duration == 0 ? 1 : duration));
                        p_2.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!locked) {
                    P();
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                S();
            } else if (action == MotionEvent.ACTION_UP) {
                //重置隐藏顶部和底部时间。
                r0();
            }
        }
    }

    private void handleSurfaceTouch(View view, MotionEvent event) {
        int id = view.getId();
        float touchX = event.getX();
        float touchY = event.getY();
        if (id == R.id.surface_container) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                C = true;
                D = touchX;
                E = touchY;
                F = false;
                G = false;
                H = false;
                // speedState 1 marks a touch in progress before any long-press speed-up.
                // endSpeedUp restores the speed only when it reads 2.
                speedState = 1;
                scheduleSpeedUp();
                lastMoveTime = new Date().getTime();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // 手指移动的时候
                float deltaX = touchX - D;
                float deltaY = touchY - E;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                long nowTime = new Date().getTime();

                cancelSpeedUp(deltaX, deltaY);

                // 倍速提示显示时屏蔽拖动进度、声音和亮度处理
                if (speedTypeLayout.getVisibility() == VISIBLE) {
                    return;
                }
                if (!G && !F && !H) {
                    // The gesture type is chosen once per touch, after 80 px of travel on either
                    // axis, and horizontal wins whenever absDeltaX reaches 80. After that, G, F
                    // and H stay fixed until the next ACTION_DOWN.
                    if (absDeltaX > 80 || absDeltaY > 80) {
                        c();
                        if (absDeltaX >= 80) {
                            // No seek starts while c is 7.
                            if (c != 7) {
                                G = true;
                                I = getCurrentPositionWhenPlaying();
                            }
                        } else {
                            //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                            if (D < y_2 * 0.5f) {
                                H = true;
                                WindowManager.LayoutParams lp = x.c(getContext()).getAttributes();
                                brightnessChanged = true;
                                float screenBrightness = lp.screenBrightness;
                                // A negative screenBrightness means the window follows the system
                                // setting, so the starting level K is read from the system
                                // brightness (0 to 255). Otherwise the window's 0 to 1 value is
                                // scaled to the same range. If the setting cannot be read, K keeps
                                // its previous value.
                                if (screenBrightness < 0) {
                                    try {
                                        K = Settings.System.getInt(getContext().getContentResolver(),
                                                Settings.System.SCREEN_BRIGHTNESS);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    K = screenBrightness * 255;
                                }
                            } else {
                                F = true;
                                J = A.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }
                if (G && !locked) {
                    long duration = getDuration();
                    Long offsetTimeMs = (nowTime - lastMoveTime) * 1000 / 1000;
                    if (0 < offsetTimeMs && offsetTimeMs < 500) {
                        if (deltaX > 0 && deltaX < z / 4.0f) {
                            L = I + 10000L;
                        } else if (deltaX > z / 4.0f) {
                            L = I + 20000L;
                        } else if (deltaX < 0 && deltaX > -(float) z / 4.0f) {
                            L = I - 10000L;
                        } else {
                            L = I - 20000L;
                        }
                    } else {
                        L = (int) (I + 130000.0f * deltaX / (z / 2.0f));
                    }

                    if (L > duration) {
                        L = duration;
                    }
                    String seekTime = x.l(L);
                    String totalTime = x.l(duration);
                    M(deltaX, seekTime, L, totalTime, duration);
                }

                if (F && !locked) {
                    super.onTouch(view, event);
                }
                if (H && !locked) {
                    float upDeltaY = -deltaY;
                    // Swiping up raises brightness, and a swipe over the full z changes the level
                    // by 3 * 255. For example, z 1000 and 200 px up give 200 * 765 / 1000 = 153.
                    int brigntness = (int) (upDeltaY * 255 * 3 / z);
                    WindowManager.LayoutParams lp = x.c(getContext()).getAttributes();
                    // The window value is kept between 0.01 and 1. For example, K 128 plus 153 is
                    // 281, and 281 / 255 is at least 1, so the value becomes 1.
                    if ((K + brigntness) / 255 >= 1) {//这和声音有区别，必须自己过滤一下负值
                        brightnessValue = 1f;
                    } else if ((K + brigntness) / 255 <= 0) {
                        brightnessValue = 0.01f;
                    } else {
                        brightnessValue = (K + brigntness) / 255;
                    }
                    lp.screenBrightness = brightnessValue;
                    x.c(getContext()).setAttributes(lp);
                    // Shows the level as a percent, on the same 3x scale as above.
                    L((int) (K * 100 / 255 + upDeltaY * 3 * 100 / z));
                }

            } else if (action == MotionEvent.ACTION_UP) {
                endSpeedUp();
                r0();
                if (G) {
                    long duration = getDuration();
                    int progress = (int) (L * 100L / (duration == 0 ? 1L : duration));
                    c0.setProgress(progress);
                }
                // n0() runs only for a tap or a brightness swipe, not after a seek or a volume
                // swipe.
                if (!G && !F) {
                    n0();
                }
                C = false;
                h();
                i();
                g();

                if (G && !locked) {
                    try {
                        if (j_2 != null) {
                            j_2.seekTo(L);
                        }
                        long duration = getDuration();
                        int seekProgress = (int) (L * 100 / (duration == 0 ? 1 : duration));
                        p_2.setProgress(seekProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!locked) {
                    P();
                }
                // The last window value is stored on the 0 to 255 scale. syncSystemBrightness
                // reads it back when E() runs and treats a stored 0 as nothing saved.
                if (brightnessChanged && !locked) {
                    ConfigPrefs.setVideoBrightness(appContext, brightnessValue * 255);
                    brightnessChanged = false;
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                S();
            } else if (action == MotionEvent.ACTION_UP) {
                //重置隐藏顶部和底部时间。
                r0();
            }
        }
    }

    private boolean onTouchDispatch(View view, MotionEvent event) {
        if (d == 1) {
            handleSurfaceTouch(view, event);
        } else {
            handleTinyTouch(view, event);
        }

        // Returning false lets the view carry on with its normal handling. The surface click
        // listener still fires, and onClick then restarts the hide timer.
        return false;
    }

    private void resetBrightness() {
        DeviceUtils.setScreenBrightness(appContext, -1);
    }

    private boolean brightnessChanged;
    private float brightnessValue;

    @Override
    public void onClick(View v) {
        // Any exception from these handlers, including from super.onClick, is printed and
        // swallowed.
        try {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.retry_btn:
                    this.errorPanel.setVisibility(GONE);
                    n0_2.performClick();
                    break;
                case R.id.exit_btn:
                case R.id.layout_bottom:
                case R.id.play_btn:
                    if (d == 1) {
                        Jzvd.b();
                    } else if (controller != null) {
                        if (d == 0) {
                            controller.setProgressVisible(false);
                            controller.setDesktopMode(true);
                        }
                    }
                    break;
                case R.id.more_layout:
                    if (f == null //url为空返回
                            || f.b.isEmpty()
                            || f.c() == null) {
                        return;
                    }
                    // When c is 0 and the source is neither a file URL nor a path starting with
                    // "/", O() runs and Q() is skipped, unless x.f(...) or Jzvd.T holds.
                    if (c == 0) {
                        if (!f.c().toString().startsWith("file")
                                && !f.c().toString().startsWith("/") &&
                                !x.f(getContext()) &&
                                !Jzvd.T) {
                            O();
                            return;
                        }
                        Q();
                    } else if (c == 4) {
                        pausedByUser = true;
                        pauseAndSave();
                    } else if (c == 5) {
                       resumePlayback();
                    } else if (c == 6) {
                        Q();
                    }
                    break;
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
                    // State 0 opens the cache dialog; any other state shows the status dialog.
                    int status = downloadState;
                    if (status == 0) {
                        int orientation = 0;
                        if (w != null) {
                            JZTextureView texture = w;
                            // orientation is 1 when w's d exceeds its c, else 0. It is also 0 when
                            // w is null.
                            if (texture.d > texture.c) {
                                orientation = 1;
                            } else {
                                orientation = 0;
                            }
                        }
                        DownloadVideoUtil.showCacheDialog((Activity) appContext,
                                f.c().toString(), f.c, d, orientation);
                    } else {
                        showDownloadDialog(status);
                    }

                    // A failure of this request is only printed and does not affect the click.
                    try {
                        HttpClient.get(appContext, "http://log.example:81/videoclickdown?browsertype=" + appContext.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.video_loop: {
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
                    controller.switchOrientation();
                    break;
                case R.id.fullscreen_download:
                    DownloadVideoUtil.showScreenCaptureDialog((Activity) appContext,
                            moreLayout, c, this);
                    break;
                case R.id.surface_container:
                    r0();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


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


    long lastMoveTime = 0;
    float touchDownRawX = 0;
    float touchDownRawY = 0;
    float touchUpRawX = 0;
    float touchUpRawY = 0;
    private int swipeAngle;

    /**
     * Returns false only to block a horizontal swipe while the total time label reads "00:00".
     * Every other case returns true, including every event between ACTION_DOWN and ACTION_UP. The
     * check needs all four raw coordinates to be nonzero, and ACTION_DOWN zeroes the up
     * coordinates, so the block can only apply on the ACTION_UP of the current gesture.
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

        if (touchDownRawX != 0 && touchDownRawY != 0 && touchUpRawX != 0 && touchUpRawY != 0) {
            if (touchUpRawX < touchDownRawX && swipeAngle <= 45) {
                if ("00:00".equals(totalTime.getText().toString().trim())) {
                    h();
                    return false;
                }
            } else if (touchUpRawX > touchDownRawX && swipeAngle <= 45) {
                String total = totalTime.getText().toString().trim();

                if ("00:00".equals(total)) {
                    h();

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
     * It is not armed while locked, when c is 5, below API 23, or when d is not 1.
     */
    private void scheduleSpeedUp() {
        if (!locked && c != 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && d == 1) {
            messageHandler.sendEmptyMessageDelayed(fastSpeedMsg, 1000);
        }
    }

    private void cancelSpeedUp(float deltaX, float deltaY) {
        if (locked) {
            return;
        }
        // Moving more than 50 px cancels a pending speed-up. Horizontal travel counts only when d
        // is 1; vertical travel always counts.
        if ((d == 1 && Math.abs(deltaX) > 50) || Math.abs(deltaY) > 50) {
            messageHandler.removeMessages(fastSpeedMsg);
        }
    }

    private void endSpeedUp() {
        if (locked) {
            return;
        }
        // If the speed-up took effect and the saved speed is not 2, the saved speed is put back.
        // Otherwise only the pending message is dropped, so with a saved speed of 2 the player
        // stays at 2x.
        if (d == 1) {
            float speed = WebVideoChecker.getSpeed(BrowserApplication.appContext);
            if (speedState == 2 && speed != 2) {
                speedState = 0;
                if (j_2 != null) {
                    j_2.setSpeed(speed);
                }
            } else {
                messageHandler.removeMessages(fastSpeedMsg);
            }
        }
        // The banner is hidden even when d is not 1.
        setTv2xSpeedType(0);
    }

    /**
     * 显示下载状态对话框。
     */
    private void showDownloadDialog(int status) {
        // A dialog that is already showing only gets its status updated; otherwise a new one is
        // built.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.setStatus(status);
            return;
        }
        downloadDialog = new DownloadProgressDialog(appContext);
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        Display defaultDisplay = ((Activity) appContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // When d is 1 the dialog is 360 x 157 dp and centred. Otherwise it spans the full display
        // width at 157 dp high and sits at the bottom.
        if (d == 1) {
            lp.width = BrowserUtils.dpToPx(360);
            lp.height = BrowserUtils.dpToPx(157);
            window.setGravity(Gravity.CENTER);
        } else {
            lp.width = (int) (defaultDisplay.getWidth() * 1.0);
            lp.height = BrowserUtils.dpToPx(157);
            window.setGravity(Gravity.BOTTOM);
        }
        window.setAttributes(lp);
        downloadDialog.setStatus(status);
        // The listener keeps the status from when the dialog was created. Later setStatus calls
        // change what the dialog shows, but not what openDownloadManager receives.
        downloadDialog.setListener(() -> openDownloadManager(status));
    }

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
        // Suffix match, so every host ending with a listed domain matches, subdomains included. On
        // a match, on an empty URL, or when the region rule holds, VideoUtils binds the icons
        // instead of the download button simply being shown.
        for (String domain : videoSiteDomains) {
            if (host.endsWith(domain)) { // 检查host是否以该域名结尾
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
    public void s(int progress, long position, long duration) {
        super.s(progress, position, duration);

        try {
            // Runs once per C() cycle. On the first progress callback, playback is paused when the
            // network is known to be down, and a message is shown with the page URL.
            if (firstStart) {
                Boolean connected = BrowserUtils.getNetworkConnectivity(appContext);
                if (connected != null && !connected) {
                   pauseAndSave();
                }
                firstStart = false;
                if (controller != null) {
                    String url = controller.getCurrentTab().webView.getUrl();
                    MessageHelper.showMessage(appContext, 2, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void p(int what, int extra, String extraStr) {
        super.p(what, extra, extraStr);
        try {
            if (controller != null) {
                String url = controller.getCurrentTab().webView.getUrl();
                MessageHelper.showMessage(appContext, 3, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayer() {
        super.o();
    }


    public void resetVideo() {
        super.C();
    }

    public void handleCompletion() {
        super.u();
        if (AppConstants.loopPlayback) {
            n0_2.performClick();
        }
    }

    public void reportProgress(int progress, long position, long duration) {
        super.s(progress, position, duration);
    }


    private void loadPlayTime() {
        //此处不需要读取播放进度直接返回
        if (c == 6) {
            return;
        }
        try {
            if (controller != null) {
                //查询播放进度
                SQLiteDatabase db = VideoDbManager.getInstance().getDatabase();
                videoHistory = new VideoHistoryDao(db, BrowserApplication.getInstance());
                String url = controller.getCurrentTab().webView.getUrl();
                long playTime = videoHistory.getPlayTime(url);
                // Only a positive stored time is kept, and y() consumes it.
                if (playTime > 0) {
                    n = playTime;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive match of ".mp3" anywhere in the URL text, query string included. A null
     * source or any exception counts as not audio.
     */
    public boolean isAudioFile() {
        try {
            if (f != null
                    && f.c() != null) {
                if (f.c().toString().toLowerCase().contains(".mp3")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void C() {
        try {
            firstStart = true;
            h();
            if (c != 6) {
                super.C();
            } else {
                saveVideoRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void o() {
        // The record is written before super.o() runs.
        saveVideoRecord();
        super.o();
    }

    class SpeedAdapter extends RecyclerView.Adapter<SpeedViewHolder> {
        private HashMap<Integer, WebVideoDoubleSpeed> speedMap;
        private LayoutInflater inflater;

        public SpeedAdapter(HashMap<Integer, WebVideoDoubleSpeed> speedMap) {
            this.speedMap = speedMap;
            inflater = LayoutInflater.from(appContext);
        }

        @Override
        public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
            if (speedMap == null || speedMap.size() == 0) {
                return;
            }
            // 根据position设置数据
            if (position == 0) {
                holder.firstMark.setVisibility(View.VISIBLE);
            } else {
                holder.firstMark.setVisibility(View.GONE);
            }
            // Keys are read as positions 0 to size - 1, so the map must hold contiguous keys
            // starting at 0.
            int bgId = speedMap.get(position).getBgId();
            WebVideoDoubleSpeed model = speedMap.get(position);
            if (bgId == 1) {
                holder.speedBackground.setBackgroundResource(R.drawable.bg_speed_item);
            } else {
                holder.speedBackground.setBackgroundResource(R.drawable.bg_speed_item_False);
            }
            Float speedValue = model.getaFloat();
            holder.speedLabel.setText(String.valueOf(speedValue));

            holder.speedLabel.setOnClickListener(view -> onSpeedSelected(speedValue, position, view));
        }

        private void onSpeedSelected(Float speedValue, int position, View view) {
            BrowserUtils.logEvent("video_speedchange");
            r0();
            speedPanel.setVisibility(View.GONE);
            if (j_2 != null) {
                // The speed is saved and the label changed only when the player accepts the new
                // speed. Otherwise a toast says the speed cannot be changed.
                if (((JZMediaExo) j_2).setSpeed(speedValue)) {
                    speedText.setText(String.valueOf(speedValue));

                    WebVideoChecker.saveSpeed(appContext, speedValue);
                    HashMap<Integer, WebVideoDoubleSpeed> speeds = MyJzvdStd.this.speedMap;
                    for (int i = 0; i < speeds.size(); i++) {
                        // Exactly one entry, the tapped one, ends up with bgId 1. The outer map is
                        // then handed to the adapter so both hold the same data.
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
    public void Z() {
        super.Z();
        s0();
        // The banner is restored here only when d is not 1.
        if (d != 1) {
            setTv2xSpeedType(speedType);
        }
    }

    @Override
    public void E() {
        super.E();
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

        q.setImageResource(R.drawable.jz_icon_fulldis);
        WebVideoChecker.setFullscreen(appContext, true);
        h0.setVisibility(GONE);
        // The guide shows only once, because the preference flag is set as soon as the guide is
        // displayed, not when it is dismissed.
        boolean isVideoShowGuide = ConfigPrefs.isVideoShowGuide(appContext);
        if (d == 1 && !isVideoShowGuide) {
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

        syncSystemBrightness();

        layoutAudioMode();

        bottomControls.setVisibility(GONE);
        e0_2.setPadding(BrowserUtils.dpToPx(12), 0, BrowserUtils.dpToPx(12), 0);
    }

    @Override
    public void J(v dataSource, int screen, Class mediaInterfaceClass) {
        super.J(dataSource, screen, mediaInterfaceClass);
        h0.setVisibility(GONE);
        // The icon and the stored fullscreen flag follow screen 1 or 0. Other screen values leave
        // both unchanged.
        if (screen == 1) {
            q.setImageResource(R.drawable.jz_icon_fulldis);
            WebVideoChecker.setFullscreen(appContext, true);
        } else if (screen == 0) {
            q.setImageResource(R.drawable.jz_icon_full);
            WebVideoChecker.setFullscreen(appContext, false);
        }
        float speed = WebVideoChecker.getSpeed(appContext);
        speedText.setText(String.valueOf(speed));
        // Download visibility depends on currentUrl, so setCurrentUrl must be called before this
        // point for the URL to count.
        updateDownloadVisibility();
    }

    public void verifyVideoReplay() {
        try {
            if (j_2 == null || f == null || controller == null) {
                return;
            }

            String pageUrl = videoHistory.getReplayUrl(controller.getCurrentTab().webView.getUrl());
            // An event is posted only when a stored URL exists and differs from the current
            // source.
            if (!TextUtils.isEmpty(pageUrl) && !f.c().equals(pageUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", pageUrl);
                BundleEvent.post("onCkeckVideoUrlReplay", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean showUnlockIcon() {
        try {
            lockButton.setImageResource(R.drawable.jz_icon_unlock);
            lockButton.setVisibility(VISIBLE);
            r0();
            if (d == 1 && locked) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCurrentUrl(String value) {
        this.currentUrl = value;
    }

    public void setUI(BrowserUiController controller) {
        this.controller = controller;
    }

    public void startPlayer() {
        super.Q();
    }

    @Override
    public void O() {
        // A null connectivity result goes to v(), and false goes to super.O(). True does nothing,
        // so a connected device gets no prompt.
        Boolean connected = BrowserUtils.getNetworkConnectivity(appContext);
        if (connected == null) {
            v();
        } else if (!connected) {
            super.O();
        }
    }

    @Override
    public void Q() {
        // C() runs first. When c is 6 it writes a zero play time instead of resetting, so a
        // finished video starts over.
        C();
        pausedByUser = false;
        super.Q();
        // Must follow super.Q(). This call also creates videoHistory, which saveProgress,
        // saveVideoRecord and verifyVideoReplay rely on; before the first call, those methods end
        // in their catch blocks.
        loadPlayTime();
        try {
            if (controller != null) {
                RemoteConfigApi.recordSiteMonitor(appContext, 2, 1, controller.getCurrentTab().webView.getUrl());
            }
        } catch (Exception e) {}
    }

    @Override
    public void u() {
        super.u();
        WebVideoChecker.setFullscreen(appContext, false);
        if (AppConstants.loopPlayback) {
            n0_2.performClick();
        }
    }

    public void showBottomBar() {
        controlVisibility = View.VISIBLE;
        if (d0.getVisibility() == INVISIBLE) {
            d0.setVisibility(VISIBLE);
        }
    }

    @Override
    public void Y() {
        o0(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
        s0();
    }

    @Override
    public void W() {
        o0(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        s0();
    }

    @Override
    public void o0(int topVisibility, int bottomVisibility, int startVisibility, int loadingVisibility,
                   int thumbVisibility, int progressVisibility, int retryVisibility) {
        // When d is 1 and the player is locked, each call only flips the lock button and leaves
        // everything else as it is. A tap therefore shows or hides just the unlock icon.
        if (d == 1) {
            if (locked) {
                // 锁屏状态下只切换锁屏按钮
                lockButton.setVisibility(lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
                lockButton.setImageResource(R.drawable.jz_icon_unlock);
            } else {
                lockButton.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
                bottomLayout.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
                if (isAudioFile()) {
                    fullscreenDownload.setVisibility(GONE);
                } else {
                    fullscreenDownload.setVisibility(topVisibility == INVISIBLE ? GONE : VISIBLE);
                }
                lockButton.setImageResource(R.drawable.jz_icon_lock);
                // The fourth argument is controlVisibility rather than loadingVisibility, so y()
                // and showBottomBar decide it, not the caller.
                super.o0(topVisibility, bottomVisibility, startVisibility, controlVisibility,
                        thumbVisibility, progressVisibility, retryVisibility);
                if (topVisibility == INVISIBLE && speedPanel.getVisibility() == VISIBLE) {
                    speedPanel.setVisibility(GONE);
                }
                bottomControls.setVisibility(GONE);
            }
        } else {
            lockButton.setVisibility(GONE);
            super.o0(topVisibility, bottomVisibility, startVisibility, controlVisibility,
                    thumbVisibility, progressVisibility, retryVisibility);
            // When d is not 1, the bottom controls follow topVisibility directly, and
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
    public void r0() {
        S();
        JzvdStd.F0 = new Timer();
        p0 = new JzvdStd.b();
        JzvdStd.F0.schedule(p0, 5000);
    }

    @Override
    public void x() {
        super.x();
        S();
    }

    public void updateSpeedButton(int duration) {
        // Below API 23 the speed button stays hidden and p_2 is left as it is. Otherwise the
        // button shows only for media longer than 30 s, and p_2 is disabled for 30 s or less.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            speedText.setVisibility(View.GONE);
        } else if (duration > 30) {
            speedText.setVisibility(VISIBLE);
            p_2.setEnabled(true);
        } else {
            speedText.setVisibility(View.GONE);
            p_2.setEnabled(false);
        }
    }

    @Override
    public void d0() {
        // Posted to the view's queue, so the update runs after the current call returns.
        post(() -> updateOverlayVisibility());
    }

    @Override
    public void b0() {
        super.b0();
        audioCover.setVisibility(View.GONE);
    }

    @Override
    public void T(int screen) {
    }

    @Override
    public void v() {
        // A null connectivity result uses the default error handling. Any known state shows
        // errorPanel with its own buttons.
        if (BrowserUtils.getNetworkConnectivity(appContext) == null) {
            super.v();
        } else {
            this.errorPanel.setVisibility(VISIBLE);
            // In MyFullScreenJzvdStd the retry button stands alone and is centred. Otherwise it
            // sits to the left of a sibling view, beside the second button. The rules are switched
            // in both directions because the same params object is reused.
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
                params.addRule(RelativeLayout.LEFT_OF, 2131362744);
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
    }

    @Override
    public void F() {
        super.F();
        lockButton.setVisibility(GONE);
        fullscreenDownload.setVisibility(GONE);
        q.setImageResource(R.drawable.jz_icon_full);
        WebVideoChecker.setFullscreen(appContext, false);
        resetBrightness();

        layoutSmallMode();

        bottomControls.setVisibility(VISIBLE);
        e0_2.setPadding(BrowserUtils.dpToPx(29), 0, BrowserUtils.dpToPx(12), 0);
    }

    @Override
    public void y() {
        controlVisibility = View.INVISIBLE;
        if (d0.getVisibility() == VISIBLE) {
            d0.setVisibility(View.INVISIBLE);
        }
        try {
            // A position restored from history in loadPlayTime takes precedence over x.b(...). n
            // is cleared so it is used only once.
            if (n != 0) {
                if (j_2 != null) {
                    j_2.seekTo(n);
                }
                n = 0;
            } else {
                long position = x.b(getContext(), f.c());
                if (position != 0) {
                    if (j_2 != null) {
                        j_2.seekTo(position);
                    }

                }
            }
            c = 4;
            P();
            Z();


            // Converted to whole seconds for updateSpeedButton.
            long duration = getDuration() / 1000;
            updateSpeedButton((int) duration);

            float speed = WebVideoChecker.getSpeed(appContext);

            // A saved speed other than 1 is re-applied on every start. The label changes only if
            // the player accepts it.
            if (speed != 1f && j_2 != null) {
                if (j_2.setSpeed(speed)) {
                    speedText.setText(speed + "");
                }
            }
            o0(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            s0();
            r0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    public static void releaseVideo(WebView view) {
        try {
            // The tag is cleared after the release, so a second call with the same view does
            // nothing.
            if (view != null && view.getTag() != null) {
                Jzvd.B();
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
            if (j_2 != null
                    && f != null
                    && controller != null && (j_2.getCurrentPosition() > 1000 || !checkProgresss)) {
                WebVideBean videoModel = new WebVideBean();
                String pageUrl = controller.getCurrentTab().webView.getUrl();
                videoModel.setPageUrl(pageUrl);
                videoModel.setVideoUrl(f.c().toString());
                videoModel.setPlayTime(j_2.getCurrentPosition());
                videoHistory.saveRecord(videoModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a play time of 0 so the next start begins at the beginning. n is cleared for the same
     * reason.
     */
    private void saveVideoRecord() {
        n = 0;
        try {
            if (controller != null) {
                WebVideBean videoModel = new WebVideBean();
                String pageUrl = controller.getCurrentTab().webView.getUrl();
                videoModel.setPageUrl(pageUrl);
                videoModel.setVideoUrl(f.c().toString());
                videoModel.setPlayTime(0);
                videoHistory.saveRecord(videoModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseAndSave() {
        if (j_2 != null) {
            j_2.pause();
        }
        x();
        saveProgress(true);
    }

    private void resumePlayback() {
        if (j_2 != null) {
            j_2.start();
        }
        y();
    }

    private void toggleLock() {
        if (locked) {
            lockButton.setImageResource(R.drawable.jz_icon_lock);
            locked = false;
            if (o0.getVisibility() != View.VISIBLE) {
                o0(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            }
        } else {
            // 锁定：显示解锁图标，隐藏倍速面板和底部按钮
            lockButton.setImageResource(R.drawable.jz_icon_unlock);
            Toast.makeText(appContext, "已锁定", Toast.LENGTH_SHORT).show();
            super.d0();
            // speedPanel is hidden only when c is not 0, 7 or 6.
            if (c != 0
                    && c != 7
                    && c != 6) {
                speedPanel.setVisibility(GONE);
            }
            locked = true;
            bottomLayout.setVisibility(View.GONE);
            fullscreenDownload.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        }

        s0();

        JZTextureView textureView = w;
        // Orientation is re-applied only when w's d is below its c. Unlocked with system
        // auto-rotate on gives user landscape. Locked, or with auto-rotate off, it freezes the
        // current orientation.
        if (textureView != null && textureView.d < textureView.c) {
            int autoRotate = 0;
            try {
                autoRotate = Settings.System.getInt(appContext.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (!locked && autoRotate == 1) {
                Jzvd.Q = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            } else {
                Jzvd.Q = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
            }
            x.i(getContext(), Jzvd.Q);
        }
    }

    public void toggleFullscreen(int mode, boolean applyOrientation) {
        if (mode == 0) {
            // Does nothing once c is 6, in both branches.
            if (c == 6) {
                return;
            }
            if (d == 1) {
                if (BrowserApplication.floatWindowShown) {
                    FloatWindowManager.onExitFullscreen(appContext);
                }
                Jzvd.b();
                WebVideoChecker.setFullscreen(appContext, false);
            } else {
                if (BrowserApplication.floatWindowShown) {
                    FloatWindowManager.onEnterFullscreen(appContext);
                }
                if (applyOrientation) {
                    // When w's d exceeds its c, portrait is requested. Otherwise landscape is
                    // used, following the sensor only when the system auto-rotate setting is 1. A
                    // missing setting counts as 0.
                    JZTextureView textureView = w;
                    if (textureView != null && textureView.d > textureView.c) {
                        Jzvd.Q = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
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
                            Jzvd.Q = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        } else {
                            Jzvd.Q = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    }
                }
                // Until the guide has been shown, entering fullscreen pauses playback. The guide's
                // tap handler or its countdown resumes it.
                if (!ConfigPrefs.isVideoShowGuide(appContext)) {
                    pauseAndSave();
                }
                l();
                WebVideoChecker.setFullscreen(appContext, true);
            }
        } else {
            if (c == 6) {
                return;
            }
            Jzvd.b();
            WebVideoChecker.setFullscreen(appContext, false);
        }
    }

    private void refreshSpeedList() {
        // The map is reloaded each time the panel opens. An adapter that already exists is only
        // notified, and it keeps the map it holds until a speed is tapped.
        speedMap = WebVideoChecker.getSpeedMap();
        if (speedAdapter == null) {
            speedAdapter = new SpeedAdapter(speedMap);
            speedList.setAdapter(speedAdapter);
        } else {
            speedAdapter.notifyDataSetChanged();
        }
    }

    private void showPlayingState() {
        o.setImageResource(R.drawable.jz_icon_stop);
        // The animation starts the first time the cover becomes visible; later calls only resume
        // it.
        if (audioCover.getVisibility() != VISIBLE) {
            if (isAudioFile()) {
                audioCover.setVisibility(VISIBLE);
                if (d == 1) {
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
        k0.setVisibility(View.GONE);
        o.setVisibility(View.GONE);
    }

    @Override
    public void s0() {
        if (c == 4) {
            showPlayingState();
        } else if (c == 7) {
            o.setVisibility(View.INVISIBLE);
            k0.setVisibility(View.GONE);
        } else if (c == 6) {
            // 播放完毕
            o.setVisibility(View.VISIBLE);
            o.setImageResource(R.drawable.jz_icon_refresh_bg);
            k0.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(GONE);
            fullscreenDownload.setVisibility(View.GONE);

            if (isAudioFile()) {
                coverRotateAnimator.cancel();
            }

        } else if (c == 5) {
            // 播放停止切换为暂停状态
            startButton.setImageResource(R.drawable.jz_icon_start);
            k0.setVisibility(View.GONE);

            if (isAudioFile()) {
                // 暂停按钮消失
                o.setVisibility(View.INVISIBLE);
                o.setImageResource(R.drawable.jz_icon_start_bg);
                coverRotateAnimator.pause();
            } else if (pausedByUser) {
                d0.setVisibility(View.INVISIBLE);
                o.setVisibility(View.INVISIBLE);
            } else {
                o.setVisibility(VISIBLE);
                o.setImageResource(R.drawable.jz_icon_start_bg);
            }
        } else {
            // 其他： 非播放状态下显示开始图标
            o.setImageResource(R.drawable.jz_icon_start_bg);
            startButton.setImageResource(R.drawable.jz_icon_start);
            k0.setVisibility(View.GONE);
        }

        if (!locked && v.getVisibility() == VISIBLE) {
            moreLayout.setVisibility(VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void a0() {
        super.a0();
        setTv2xSpeedType(speedType);
    }

    /**
     * 重置控制面板显示状态
     */
    public void resetControls() {
        lockButton.setVisibility(INVISIBLE);
        bottomControls.setVisibility(GONE);
        // Both blocks skip c values 0, 7 and 6, leaving the controls and speedPanel as they are in
        // those states.
        if (c != 0
                && c != 7
                && c != 6) {
            post(() -> hideAllControls());
        }
        if (c != 0
                && c != 7
                && c != 6) {
            speedPanel.setVisibility(GONE);
        }
    }

    private void hideAllControls() {
        v.setVisibility(View.GONE);
        u.setVisibility(View.GONE);
        o.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        fullscreenDownload.setVisibility(View.GONE);
        s0();
        PopupWindow popupWindow = m0;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // c0 stays visible only when d is 2.
        if (d != 2) {
            c0.setVisibility(GONE);
        }

        setTv2xSpeedType(speedType);
    }

    private void syncSystemBrightness() {
        try {
            float brightBar = ConfigPrefs.getVideoBrightness(appContext);
            // 0 means no value was saved, so the window brightness is left alone.
            if (brightBar != 0) {
                int brightness = (int) brightBar;

                DeviceUtils.setScreenBrightness(appContext, brightness);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    private void updateSpeedIndicator() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (c == 4 &&
                d == 1) {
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
                // speedType remembers the banner so that Z(), a0() and hideAllControls can show it
                // again.
                speedType = 1;
            } else if (type == 2) {
                speedTypeLayout.setVisibility(View.VISIBLE);

                SpannableString text = new SpannableString("当前已是 2倍速 播放");
                ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.tv_2x_color));
                ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                // The spans index into the literal text. 0-4 covers the four characters before the
                // first space, 5-8 covers "2倍速", and 9-11 covers the last two characters. Changing
                // the text means changing these offsets.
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

    public void setDownloadState(int state) {
        try {
            // The state is recorded only while downloadButton is visible. While the button is
            // hidden, downloadState keeps its old value.
            if (downloadButton != null
                    && downloadButton.getVisibility() == VISIBLE) {
                // 5 shows the downloaded icon and 6 the error icon. Any other value shows the
                // downloading icon.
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
