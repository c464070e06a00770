/*
 * Drives the main browser screen for one activity. The constructor inflates the layout into the
 * window's content frame, looks up its containers and indicators, and builds the title bar, bottom
 * bar, more-menu and menu dialog around them. The host controller and tab manager report tab
 * events such as creation, updates, progress and removal. In response it updates those bars,
 * attaches the current tab's view flipper to the reader fragment, and slides the title and bottom
 * bars by changing margins. A global layout listener watches the visible window frame: it adds or
 * removes the keyboard helper views, and it moves the bottom bar down by 48dp while the soft
 * keyboard covers a large part of the screen. For fullscreen video, the page's custom view goes
 * into a video container, the screen is locked to landscape, and the left and right touch areas
 * become brightness and volume swipes until exitFullscreen undoes it all, with static flags on
 * BrowserApplication choosing which paths run.
 */
package com.solsatra.qpbrowser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.view.AddBookGuideDialog;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.entity.TitleEnum;
import com.solsatra.qpbrowser.favorite.FictionReadFragment;
import com.solsatra.qpbrowser.share.MessageDispatcher;
import com.solsatra.qpbrowser.utils.AnimationUtils2;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.LoadingOverlay;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.ViewSlideAnimator;
import com.solsatra.qpbrowser.view.AnimPoint;
import com.solsatra.qpbrowser.view.BottomBar;
import com.solsatra.qpbrowser.view.BottomMoreMenuBar;
import com.solsatra.qpbrowser.view.BrowserWebView;
import com.solsatra.qpbrowser.view.InputQuickView;
import com.solsatra.qpbrowser.view.MyNestedScrollParent;
import com.solsatra.qpbrowser.view.PageProgressView;
import com.solsatra.qpbrowser.view.PointEvaluator;
import com.solsatra.qpbrowser.view.TitleBar;
import com.solsatra.qpbrowser.view.TopCopyView;
import com.solsatra.qpbrowser.view.dialog.BrowserMenuDialog;
import com.solsatra.qpbrowser.webViewVideo.VideoHistoryDao;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;

import java.util.List;

public abstract class BrowserController implements BrowserView {
    /**
     * Last measured soft-keyboard height in pixels. The layout listener acts only when a new
     * measurement differs from this, so repeated layouts with an unchanged keyboard do not re-add
     * or remove the input views.
     */
    private int mKeyboardVisibleHeight = 0;
    /**
     * Video history lookup used by the quick-copy button to turn the current URL into a replay
     * URL. It is created at the end of the constructor from the shared video database.
     */
    private VideoHistoryDao mSearchHelper = null;
    /**
     * Music-stream volume at the start of the current volume swipe, or -1 when no swipe is
     * running. Each scroll adds its delta to this base rather than to the live volume, so the
     * change is measured from where the swipe began. resetGestureIndicators puts it back to -1.
     */
    private int mSavedVolume = -1;
    /**
     * Window brightness at the start of the current brightness swipe, or -1 between swipes. It
     * uses the same base-plus-delta scheme as mSavedVolume.
     */
    private float mGestureBrightness = -1;

    /**
     * Undoes showInputViews when the keyboard closes. It releases and detaches both helper views,
     * drops the references so the next keyboard opening builds fresh ones, hides the copy row and
     * puts the input container back at a 48dp top margin.
     */
    private void removeInputViews() {
        // After the first removal the reference is null, so later calls from layouts with a zero
        // keyboard height do nothing.
        if (inputQuickView != null) {
            inputQuickView.release();
            topCopyView.release();
            inputContainer.removeView(inputQuickView);
            copyContainer.removeView(topCopyView);
            inputQuickView = null;
            topCopyView = null;
            copyContainer.setVisibility(View.GONE);
            ViewSlideAnimator.setTopMarginDp(inputContainer, 48);
        }
    }

    /**
     * Turns a vertical swipe on the right touch area into a music-stream volume change and shows
     * the volume indicator with the new level as a percentage.
     */
    private class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private AudioManager mAudioManager;
        private int mMaxVolume;
        private Activity mActivity;

        /**
         * The context must be an Activity, because the cast here and the display lookup in
         * onScroll both rely on it.
         */
        VolumeGestureListener(Context context) {
            mActivity = (Activity) context;
            initAudio();
        }

        private void initAudio() {
            mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        /**
         * delta is a fraction of the display height. Example: with mMaxVolume 15, a base of 5 and
         * delta 0.25, (int)(0.25*15)=3 gives volume 8, and progress is 8*100/15=53. The volume is
         * clamped to 0..mMaxVolume and set with flag 0, so no system volume panel appears.
         */
        private void setVolumeDelta(float delta) {
            // The base volume is read once per swipe; later scrolls in the same swipe reuse it
            // until ACTION_UP resets it.
            if (mSavedVolume == -1) {
                mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (mSavedVolume < 0) {
                    mSavedVolume = 0;
                }
            }

            int volume = (int) (delta * mMaxVolume) + mSavedVolume;
            if (volume > mMaxVolume) {
                volume = mMaxVolume;
            } else if (volume < 0) {
                volume = 0;
            }
            // Integer division against a bar whose max is 100, so this is a whole percentage.
            int progress = volume * 100 / mMaxVolume;
            RelativeLayout kvsVolume = volumeIndicator;
            kvsVolume.setVisibility(View.VISIBLE);
            volumeBar.setProgress(progress);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distance from the touch-down point to the current raw finger position, divided by
            // the display height. Moving the finger up gives a positive delta, which raises the
            // level. Example: down at 1500 and now at 1000 on a 2000-pixel display gives 0.25.
            float delta = (e1.getY() - (int) e2.getRawY()) / mActivity.getWindowManager().getDefaultDisplay().getHeight();
            setVolumeDelta(delta);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Uses the same swipe scheme as VolumeGestureListener, but changes the window's
     * screenBrightness and the brightness indicator, and is fed by the left touch area.
     */
    private class BrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Activity mActivity;

        BrightnessGestureListener(Context context) {
            mActivity = (Activity) context;
        }

        /**
         * The resulting brightness is kept in 0.01..1.0. Example: a base of 0.5 with delta 0.25
         * sets 0.75, and the bar shows 75.
         */
        private void setBrightnessDelta(float delta) {
            if (mGestureBrightness < 0) {
                mGestureBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                // screenBrightness is negative when the window has no override and follows the
                // system setting, so in that case the swipe starts from 0.5.
                if (mGestureBrightness <= 0) {
                    mGestureBrightness = 0.5f;
                }
                if (mGestureBrightness < 0.01f) {
                    mGestureBrightness = 0.01f;
                }
            }
            WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
            attributes.screenBrightness = mGestureBrightness + delta;
            if (attributes.screenBrightness > 1.0f) {
                attributes.screenBrightness = 1.0f;
            } else if (attributes.screenBrightness < 0.01f) {
                attributes.screenBrightness = 0.01f;
            }
            // The brightness only takes effect once the modified attributes are written back to
            // the window.
            mActivity.getWindow().setAttributes(attributes);
            RelativeLayout relativeLayout = brightnessIndicator;
            int i = View.VISIBLE;
            relativeLayout.setVisibility(i);
            brightnessBar.setProgress((int) (attributes.screenBrightness * 100));
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float delta = (e1.getY() - (int) e2.getRawY()) / mActivity.getWindowManager().getDefaultDisplay().getHeight();
            setBrightnessDelta(delta);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Called on ACTION_UP from both touch areas. It clears the per-swipe bases so the next swipe
     * reads fresh values, and hides both indicators.
     */
    private void resetGestureIndicators() {
        mSavedVolume = -1;
        mGestureBrightness = -1;
        volumeIndicator.setVisibility(View.GONE);
        brightnessIndicator.setVisibility(View.GONE);
    }

    /**
     * Tab the controller currently shows. It is assigned only in onTabCreated and read by the
     * scroll callbacks, getWebView and setTabSwipeEnabled.
     */
    Tab currentTab;
    LoadingOverlay themeHelper;
    BrowserController3 host;
    TabManager tabManager;
    private InputQuickView inputQuickView;
    private TopCopyView topCopyView;
    private RelativeLayout brightnessIndicator;
    private RelativeLayout volumeIndicator;
    private FrameLayout videoContainer;
    /**
     * The page's fullscreen view while a video is fullscreen, otherwise null. hasCustomView
     * reports whether it is set, and showFullscreenView checks it to refuse a second view.
     */
    private View customView;
    /**
     * WebChromeClient callback that must be told when the custom view goes away; exitFullscreen
     * invokes it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private GestureDetector brightnessDetector;
    private GestureDetector volumeDetector;
    private LinearLayout bottomPanel;
    private FrameLayout leftTouchArea;
    private FrameLayout rightTouchArea;
    private MyNestedScrollParent nestedScrollParent;
    private ImageView flyImage;
    private ValueAnimator flyAnimator;
    private AnimPoint flyStartPoint;
    private ProgressBar volumeBar;
    private ProgressBar brightnessBar;
    /**
     * Window brightness from before fullscreen video started. exitFullscreen writes it back so
     * gesture changes do not outlast the video.
     */
    private float savedBrightness;
    private RelativeLayout hintView;
    private FragmentManager fragmentManager;
    private FictionReadFragment navigationFragment;
    TitleBar titleBar;

    FrameLayout moreMenuContainer;
    private FrameLayout webViewHolder;
    private View bottomLayer;
    BottomBar bottomBar;
    BottomMoreMenuBar bottomMoreMenu;
    public ImageView shareIcon;
    public ImageView quickCopyButton;
    RelativeLayout copyContainer;
    RelativeLayout inputContainer;
    /**
     * View whose window token and focus the keyboard methods use. Any call that passes a non-null
     * view replaces it.
     */
    private View inputView;
    RelativeLayout toolbarContainer;
    RelativeLayout titleBarContainer;
    public Activity activity;
    FrameLayout contentContainer;
    FrameLayout overlayContainer;
    private View maskView;
    private PageProgressView pageProgressView;
    private InputMethodManager inputMethodManager;
    private final BrowserMenuDialog popupDialog;
    MessageDispatcher tipHelper;
    RelativeLayout errorView;
    /**
     * Visible window height from the previous keyboard check; 0 means no baseline has been
     * recorded yet.
     */
    private int lastVisibleHeight;

    /**
     * Inflates main_controller into the activity's content frame and wires up the screen. The
     * activity must be a FragmentActivity, because the reader fragment is added through its
     * support fragment manager. The order matters: views are looked up only after inflation, and
     * bottomBar and maskView must exist before addMenuViews places them.
     */
    public BrowserController(@NonNull Activity activity, @NonNull BrowserController3 controller) {
        this.activity = activity;
        this.host = controller;
        this.tabManager = controller.getTabManager();
        this.themeHelper = new LoadingOverlay(this.activity);
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        final FrameLayout mainView = activity.getWindow().getDecorView().findViewById(
                android.R.id.content);
        mainView.setBackgroundResource(R.drawable.main_background);
        LayoutInflater.from(this.activity).inflate(R.layout.main_controller, mainView);

        videoContainer = mainView.findViewById(R.id.petals_container);
        titleBarContainer = (RelativeLayout) mainView.findViewById(R.id.transparent_shadow);
        toolbarContainer = (RelativeLayout) mainView.findViewById(R.id.upper_frame);
        contentContainer = (FrameLayout) mainView.findViewById(R.id.upper_layer);
        nestedScrollParent = mainView.findViewById(R.id.web_preferences_frame);
        flyImage = mainView.findViewById(R.id.activate_hscroll);
        // Page 0 from the nested scroll parent means the page is at its top. Any other page tells
        // the current tab both that it scrolled and that the page changed.
        nestedScrollParent.setOnChangePageCallback(new MyNestedScrollParent.OnChangePageCallback() {
            @Override
            public void onChangePage(int page) {
                if (page == 0) {
                    host.getCurrentTab().onPageTop();
                } else {
                    host.getCurrentTab().onPageScrolled();
                    host.getCurrentTab().onPageChanged();
                }
            }
        });
        // Moves the title bar container as the page leaves or reaches its top. At page 0 the
        // toolbar is marked shown and, except on the home page, slideOutView runs over 300 ms.
        // Otherwise the toolbar is marked hidden and slideInView runs. In window mode the callback
        // does nothing.
        nestedScrollParent.setOnShowHideAnimationCallback(new MyNestedScrollParent.OnShowHideAnimationCallback() {
            @Override
            public void onShowHideAnimation(int page) {
                if (FictionConfig.windowMode) {
                    return;
                }
                if (page == 0) {
                    currentTab.setToolbarHidden(false);
                    if(!getCurrentTab().isHomePage()){
                        ViewSlideAnimator.slideOutView(nestedScrollParent, titleBarContainer, 300);
                    }
                } else {
                    currentTab.setToolbarHidden(true);
                    ViewSlideAnimator.slideInView(nestedScrollParent, titleBarContainer, 300, host.getCurrentTab(), false);
                }
                // The quick button is animated only when the bottom bar enabled it. It is visible
                // whenever the page is away from its top.
                if(bottomBar != null && bottomBar.showQuickButton) {
                    AnimationUtils2.animateVisibility(quickCopyButton, page != 0);
                }
            }
        });
        bottomLayer = mainView.findViewById(R.id.toolbar_overlay);
        volumeIndicator = mainView.findViewById(R.id.browser_toolbar_content);
        brightnessIndicator = mainView.findViewById(R.id.reading_preferences_relative_layout_container);
        hintView = mainView.findViewById(R.id.tab_layout);
        // Tapping the first-use video hint dismisses it.
        hintView.setOnClickListener(v -> showEmpty());

        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // The reader fragment is kept in navigationFragment for later flipper attachment. commit
        // is asynchronous, so the fragment is attached on a later main-thread pass, not during
        // this constructor.
        fragmentManager.beginTransaction().add(R.id.tab_grid_layout_view, navigationFragment = FictionReadFragment.newInstance(host)).commit();
        webViewHolder = (FrameLayout) mainView.findViewById(R.id.shelf_content_layout);
        overlayContainer = (FrameLayout) mainView.findViewById(R.id.petals_container2);
        inputContainer = (RelativeLayout) mainView.findViewById(R.id.upper_frame_small_screen);
        copyContainer = (RelativeLayout) mainView.findViewById(R.id.upper_frame_below);
        brightnessDetector = new GestureDetector(this.activity, new BrightnessGestureListener(this.activity));
        volumeDetector = new GestureDetector(this.activity, new VolumeGestureListener(this.activity));
        leftTouchArea = mainView.findViewById(R.id.toolbar_content_relative_layout);
        rightTouchArea = mainView.findViewById(R.id.menu_overlay_space);
        videoContainer = mainView.findViewById(R.id.petals_container);
        bottomPanel = mainView.findViewById(R.id.toolbar_sub_container);
        volumeBar = mainView.findViewById(R.id.brightness_seek_bar);
        brightnessBar = mainView.findViewById(R.id.milliseconds);
        brightnessBar.setMax(100);
        volumeBar.setMax(100);

        // A plain TextView serves as a translucent black scrim behind the more-menu. The menu bar
        // receives it through setAlphaView, and it starts hidden.
        maskView = new TextView(this.activity);
        maskView.setBackgroundColor(Color.parseColor("#50000000"));
        maskView.setLayoutParams(createMatchParams());
        maskView.setVisibility(View.GONE);
        titleBar = new TitleBar(this.activity, controller, this, contentContainer);
        // The title bar starts at 100, and the page progress view below does too, so nothing looks
        // like it is loading before a tab reports progress.
        titleBar.setProgress(100);
        moreMenuContainer = (FrameLayout) mainView.findViewById(R.id.browser_toolbar_bottom_container);
        bottomBar = new BottomBar(this.activity, controller, this, contentContainer);

        bottomMoreMenu = new BottomMoreMenuBar(this.activity, controller, this);
        bottomMoreMenu.setAlphaView(maskView);
        addMenuViews();
        bottomMoreMenu.setVisibility(View.GONE);
        addTitleBar(titleBar);
        tipHelper = MessageDispatcher.getInstance();
        pageProgressView = mainView.findViewById(R.id.upper_progress_bar);
        pageProgressView.setProgress(100);

        errorView = (RelativeLayout) mainView.findViewById(R.id.transparent_view);

        // Tapping the error view resets the current web view. It then restores the 48dp bottom
        // margin and slides the bottom bar away, flips the fullscreen setting held by
        // FloatWindowManager, hides itself and clears the suspended flag. Nothing happens when
        // there is no current web view.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserWebView currentWebView = getCurrentWebView();
                if(currentWebView == null){
                    return;
                }
                currentWebView.reset();
                setLoading(false);
                hideLoading();
                if(!FloatWindowManager.isFullscreenEnabled()){
                    FloatWindowManager.enableFullscreen(activity);
                }else{
                    FloatWindowManager.disableFullscreen(activity);
                }
                BrowserController.this.errorView.setVisibility(View.GONE);
                BrowserApplication.isFullscreenSuspended = false;
            }
        });
        // Registered after the views it touches exist, because the first layout pass can already
        // call showInputViews and adjustBottomForKeyboard.
        initInputViewsListener(mainView);
        popupDialog = new BrowserMenuDialog(this.activity, controller, this);
        shareIcon = mainView.findViewById(R.id.upper_buttons_relative_holder);
        quickCopyButton = mainView.findViewById(R.id.upper_buttons_sub_container);
        quickCopyButton.setOnClickListener(view -> onQuickCopyClick(view));

        // The DAO uses the database from VideoDbManager's singleton; only onQuickCopyClick reads
        // from it.
        SQLiteDatabase db = VideoDbManager.getInstance().getDatabase();
        mSearchHelper = new VideoHistoryDao(db, BrowserApplication.getInstance());
    }

    /**
     * The scrim goes into the overlay container, and the more-menu goes into the bottom container
     * pinned to its bottom edge.
     */
    private void addMenuViews() {
        overlayContainer.addView(maskView);
        moreMenuContainer.addView(bottomMoreMenu, createBottomLayoutParams());
    }

    private void addTitleBar(View title) {
        titleBarContainer.addView(title);
    }

    /**
     * Hands the tab's view flipper to the reader fragment so its content is shown there. A null
     * tab is ignored.
     */
    private void showTabFlipper(Tab tab) {
        if (tab == null) {
            return;
        }
        ViewFlipper webView = tab.getViewFlipper();
        navigationFragment.attachFlipper(webView);
    }

    /**
     * The saved history list holds tab hash codes as strings. Example: with the list ["123","456"]
     * and a tab whose hashCode is 456, the tab is restored, "456" is removed and ["123"] is saved
     * back. A tab with no entry is left as is.
     */
    private void restoreSavedTab(Tab mCurrentTab) {
        List<String> tabList = PreferenceStore.getHistoryList(activity);
        if (tabList.size() > 0) {
            for (int i = 0; i < tabList.size(); i++) {
                String s = "" + mCurrentTab.hashCode();
                if (s.equals(tabList.get(i))) {
                    mCurrentTab.restore();
                    tabList.remove("" + mCurrentTab.hashCode());
                    PreferenceStore.saveHistoryList(activity, tabList);
                }
            }
        }
    }


    /**
     * Height of the window area not covered by system bars or the soft keyboard; it shrinks while
     * the keyboard is open.
     */
    private int getVisibleHeight(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Creates the two keyboard helper views lazily on the first keyboard opening and wires their
     * buttons to the title bar.
     */
    private void initInputViews() {
        inputQuickView = new InputQuickView(activity);
        topCopyView = new TopCopyView(activity);
        topCopyView.setOnButtonClickListener(new TopCopyView.OnButtonClickListener() {
            @Override
            public void onButtonClick(String str) {
                // Strings shorter than 3 characters are ignored. The first two characters become
                // the first argument and everything from index 3 becomes the second, so the
                // character at index 2 is dropped: "ab:xyz" gives "ab" and "xyz".
                if (!str.isEmpty() && str.length() >= 3) {
                    String scheme = str.substring(0, 2);
                    String address = str.substring(3, str.length());
                    titleBar.onSuggestionAction(scheme, address);
                }
            }
        });
        inputQuickView.setOnButtonClickListener(new InputQuickView.SuggestionListener() {
            @Override
            public void onSuggestionClick(String str) {
                // Each suggestion is appended to the title bar's current text instead of replacing
                // it.
                titleBar.appendText(str);
            }
        });
    }

    private FrameLayout.LayoutParams createBottomLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    private FrameLayout.LayoutParams createMatchParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }


    /**
     * Builds, but does not start, the 600 ms animator that flies flyImage from the last touch-down
     * point to the tab button area of the bottom bar. startFlyAnimation starts it.
     */
    private void prepareFlyAnimation() {
        int[] flyLocation = new int[2];
        flyImage.getLocationInWindow(flyLocation);

        // The start is the raw position of the last touch-down recorded by BrowserWebView, lifted
        // by 20dp.
        flyStartPoint = new AnimPoint((int) BrowserWebView.rawDownX, (int) BrowserWebView.rawDownY - BrowserUtils.dpToPx(20));
        // The end x is the bottom bar's last left place, and the end y is 48dp above the bottom of
        // the screen.
        AnimPoint endPoint = new AnimPoint(bottomBar.getAnimotionLastLeftPlace(), DeviceUtils.getScreenHeight(activity) - BrowserUtils.dpToPx(48));

        // The control point lies halfway between start and end horizontally and 100dp above the
        // start; PointEvaluator receives it to bend the path. Example: start (100, 800) and end
        // (500, 2000) give a control x of 300 and a y of 800 minus 100dp.
        AnimPoint control1 = new AnimPoint((flyStartPoint.x + endPoint.x) / 2, flyStartPoint.y - BrowserUtils.dpToPx(100));
        PointEvaluator evaluator = new PointEvaluator(control1);
        flyAnimator = ValueAnimator.ofObject(evaluator, flyStartPoint, endPoint);
        flyAnimator.setDuration(600);
        flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimPoint p = (AnimPoint) animation.getAnimatedValue();
                flyImage.setX(p.x);
                flyImage.setY(p.y);
                String scale = "" + p.extra;
            }
        });
        flyAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // When the image lands it is hidden, and then the tab count and bottom bar are
            // refreshed. The visible count therefore changes when the flight ends, not when it
            // starts.
            @Override
            public void onAnimationEnd(Animator animation) {
                flyImage.setVisibility(View.GONE);
                updateTabCount();

                bottomBar.onTabAdded();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initInputViewsListener(View rootView) {
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener;
        // Runs on each global layout of the root view's tree, which is how keyboard opening and
        // closing are detected.
        observer.addOnGlobalLayoutListener(listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                int screenHeight = BrowserController.this.activity.getWindowManager().getDefaultDisplay().getHeight();
                rootView.getWindowVisibleDisplayFrame(r);

                // Pixels between the display bottom and the bottom of the visible frame. Example:
                // a 2000-pixel display with the frame bottom at 1200 gives 800, and the input
                // views are shown. When the frame bottom returns to 2000 the value is 0 and they
                // are removed.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight != mKeyboardVisibleHeight) {
                    mKeyboardVisibleHeight = keypadHeight;
                    if (keypadHeight > 0) {
                        showInputViews();
                    } else {
                        removeInputViews();
                    }
                }
                // Runs on every layout, not only on keyboard changes; its own baseline check
                // filters out repeats.
                adjustBottomForKeyboard(rootView);
            }
        });
    }

    /**
     * Hides the soft keyboard of view, or of the last view it was shown for when view is null.
     */
    public void hideKeyboard2(View view) {
        // A null view keeps the previously remembered inputView, so prepareForNavigation can hide
        // the keyboard without knowing which field opened it.
        if (view != null) {
            this.inputView = view;
        }
        hideKeyboard2();
    }

    /**
     * Before a typed url or search loads: the keyboard and the suggestion list go.
     */
    public void prepareForNavigation() {
        hideKeyboard2(null);
        // The keyboard is hidden first and the suggestion list second, before the typed URL or
        // search loads.
        hideHistoryView();
    }

    /**
     * Leaves the reader and shows the page again.
     */
    public void hideNavigation() {
        host.setDesktop(true);
    }

    /**
     * The web view was scrolled or zoomed by the page: the bars are shown as at the page top.
     */
    public void restoreScrollPosition() {
        showBars(true);
    }

    private void hideKeyboard2(){
        // Any exception from this call, including one caused by inputView never having been set,
        // is caught and printed, so hiding the keyboard never throws to the caller.
        try {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, asks the video history DAO for the replay URL of the current tab's
     * URL and loads it in that tab. On any failure the error is printed and the page stays as it
     * is.
     */
    private void onQuickCopyClick(View v) {
        try{
            host.getView().setProgressVisible(true);
            String url = mSearchHelper.getReplayUrl(host.getCurrentTab().getCurrentUrl());
            host.getCurrentTab().loadPlayUrl(url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showKeyboard(){
        try {
           // SHOW_IMPLICIT asks for the keyboard without forcing it open.
           inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
           e.printStackTrace();
        }
   }


    // Moves the bottom bar out of the way while the soft keyboard takes a large part of the screen.
    private void adjustBottomForKeyboard(View rootView) {
        // Fullscreen mode leaves the bottom bar margin unchanged.
        if(BrowserApplication.isFullscreenActive){
            return;
        }
        int visibleHeight = getVisibleHeight(rootView);
        // The first call only records the baseline height; there is nothing to compare against
        // yet.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            return;
        }

        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = rootView.getRootView().getHeight();
            int heightDifference = screenHeight - visibleHeight;
            // A change is acted on only when the keyboard now covers at least a quarter of the
            // root height, or the visible height jumped by a quarter or more. Example: with a root
            // of 2000 and visible 1200, the difference of 800 is at least 500, so the margin
            // becomes -48dp. Back at 2000, the difference is 0 but the jump of 800 is at least
            // 500, so the margin returns to 0. A 50-pixel change is ignored.
            if (heightDifference < screenHeight / 4 && Math.abs(visibleHeight - lastVisibleHeight) < screenHeight / 4) {
                return;
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            if (heightDifference >= screenHeight / 4) {
                params.bottomMargin = -BrowserUtils.dpToPx(48);
            } else {
                params.bottomMargin = BrowserUtils.dpToPx(0);
            }
            bottomBar.setLayoutParams(params);
            // The baseline moves only after acting, so ignored small changes are measured against
            // the older value next time.
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * Counterpart of showTabFlipper: takes the tab's flipper back from the reader fragment.
     */
    private void hideTabFlipper(Tab mCurrentTab) {
        ViewFlipper webView = mCurrentTab.getViewFlipper();
        navigationFragment.detachFlipper(webView);
    }

    /**
     * Reads the tab manager's current tab, not the currentTab field, so it can differ from
     * currentTab before onTabCreated has run.
     */
    private BrowserWebView getCurrentWebView() {
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab == null) {
            return null;
        }
        BrowserWebView webView = currentTab.getWebView();
        if (webView == null) {
            return null;
        }
        return webView;
    }

    /**
     * Reverses hideLoading. The bar is made visible when the animation starts, and its bottom
     * margin animates from -48dp to 0 over 10 ms. Nothing happens if the bar is already visible or
     * missing.
     */
    private void showBottomBarAnimated() {
        if ((bottomBar != null) && (bottomBar.getVisibility() == View.VISIBLE)) {
            return;
        }
        if (bottomBar == null) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofInt(BrowserUtils.dpToPx(48), 0);
        anim.setDuration(10);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                params.bottomMargin = -value;
                bottomBar.setLayoutParams(params);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Called when the keyboard opens. Each helper view is removed before it is added, so addView
     * never receives a child that still has a parent.
     */
    public void showInputViews() {
        if (inputQuickView == null || topCopyView == null) {
            initInputViews();
        }
        copyContainer.removeView(topCopyView);
        boolean hasContent = topCopyView.hasContent();

        inputContainer.removeView(inputQuickView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        inputContainer.addView(inputQuickView, params);
        // The copy row appears only when it has content and isLocationEnabled is set, and the
        // input container then moves to a 96dp top margin beneath it. The flag is cleared on every
        // call, so each set shows the row for one keyboard opening at most.
        if (hasContent && BrowserApplication.isLocationEnabled) {
            copyContainer.setVisibility(View.VISIBLE);
            copyContainer.addView(topCopyView, params);
            ViewSlideAnimator.setTopMarginDp(inputContainer, 96);
        }
        BrowserApplication.isLocationEnabled = false;
    }

    public void addWebView(@NonNull View view) {
        webViewHolder.addView(view);
    }

    @Override
    public void hideToolbar() {
        // Puts the title bar into URL input mode and focuses it.
        titleBar.setModeAndFocus(TitleEnum.INPUTURL, 1);
    }

    @Override
    public void updateTabIndex(Tab tab, int position) {
        // Background tabs do not touch the title bar.
        if (!tab.isInForeground()) {
            return;
        }
        titleBar.updateTabInfo(tab);
    }

    @Override
    public void showBookmarks() {
        bottomLayer.setVisibility(View.GONE);
    }

    @Override
    public void showTab(Tab tab) {
        // Background tabs are ignored; the foreground tab refreshes both the title bar and the
        // bottom bar.
        if (!tab.isInForeground()) {
            return;
        }
        titleBar.updateTabInfo(tab);
        bottomBar.updateTab(tab, false);
    }

    public void hideTab(Tab tab) {
        hideTabFlipper(tab);
    }

    @Override
    public void showUrl(@NonNull String url) {
        titleBar.searchButton.setText(url);
    }

    @Override
    public void refreshPage() {
        // Shows the private-mode-done string as a short toast.
        Toast.makeText(activity, activity.getString(R.string.tv_private_mode_done), Toast.LENGTH_SHORT).show();
    }

    /**
     * true restores the status bar and normal window limits after video. false sets fullscreen,
     * switches to a translucent status bar on Lollipop and newer, and lets content draw past the
     * screen limits.
     */
    public void setFullscreenFlags(boolean showSystemBars) {
        int sdkVersion = Build.VERSION.SDK_INT;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (showSystemBars) {
            //去除半透明状态栏
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // The fullscreen flag is cleared on a copy of the attributes and only takes effect
            // when setAttributes writes them back.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(lp);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    @Override
    public void showCustomView(View view) {
        // Records the view for later keyboard calls, falling back to the quick input view when
        // none is known. While the quick input row is visible it then hides the keyboard on the UI
        // thread.
        if (view != null) {
            this.inputView = view;
        }

        if (this.inputView == null) {
            this.inputView = inputQuickView;
        }

        if (inputQuickView != null
                && inputQuickView.getVisibility() == View.VISIBLE
                && null != inputMethodManager) {
            activity.runOnUiThread(() -> hideKeyboard2());
        }
    }

    public Tab getCurrentTab(){
        return currentTab;
    }


    @Override
    public void showHistory() {
        // Resets the current web view and slides the bottom bar away; nothing happens without a
        // current web view.
        BrowserWebView currentWebView = getCurrentWebView();
        if(currentWebView == null){
            return;
        }
        currentWebView.reset();
        hideLoading();
    }

    public BrowserMenuDialog getPopupDialog(){
        return popupDialog;
    }


    @Override
    public void setProgress2(int progress) {
        navigationFragment.setProgress(progress);
    }


    public boolean isNavigationVisible() {
        return navigationFragment.isVisible();
    }


    WebView getWebView(){
        if (currentTab != null) {
            return currentTab.getWebView();
        }
        return null;
    }

    @Override
    public void onTabUpdated(Tab tab, boolean isCurrentTab) {
        if (!tab.isInForeground()) {
            return;
        }
        titleBar.updateTabState(tab);
        bottomBar.updateTab(tab, isCurrentTab);
    }

    public void resetContentTopMargin() {
        // Duration 0 makes the title bar container jump into place instead of sliding.
        ViewSlideAnimator.slideOutView(nestedScrollParent, titleBarContainer, 0);
    }

    boolean hasCustomView() {
        return customView != null;
    }

    @Override
    public void showToast(@NonNull String text) {
        // Empty text is ignored. Text containing the app's domain suffix is rewritten through
        // BrowserUtils before the title bar shows it as its URL title.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if(text.contains(BrowserUtils.getDomainSuffix())){
            text = BrowserUtils.rewriteUrl(activity, text);
        }
        titleBar.setUrlTitle(text);
    }

    @Override
    public void showSettings() {
        // The error view is shown only while fullscreen mode is active.
        if(BrowserApplication.isFullscreenActive){
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Consider this the opposite of {@link #showLoading()}.
     */
    @Override
    public void hideCustomView() {
        // The page progress view is hidden here only in active, unsuspended fullscreen; otherwise
        // onTabProgress controls its visibility.
        titleBar.hideProgressBar();
        if(BrowserApplication.isFullscreenActive && !BrowserApplication.isFullscreenSuspended){
            pageProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissDialogs() {
        // Applies the theme saved under "browser_model", defaulting to "day". Any value other than
        // "day" or "night" changes nothing.
        String currentMode = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
        if ("day".equals(currentMode)) {
            themeHelper.setDayMode(2);
        } else if("night".equals(currentMode)){
            themeHelper.setNightMode(false);
        }
    }

    @Override
    public void updateNavigation() {

        // Shows the title bar at once, slides the bottom bar in and drops the nested scroll
        // parent's bottom margin to 0.
        showBars(true);
        showBottomBarAnimated();
        setLoading(true);

    }

    @Override
    public void setTabTitle(int position, String title) {
        bottomLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void goBack() {
        // Here goBack only hides the page progress view if it is showing; it does not navigate.
        if(pageProgressView != null && pageProgressView.getVisibility() == View.VISIBLE){
            pageProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void goForward() {
        titleBar.resetProgress();
    }

    @Override
    public void reload() {
        // Jumps the title bar into place, slides the bottom bar away and restores the 48dp bottom
        // margin.
        resetContentTopMargin();
        hideLoading();
        setLoading(false);
    }

    @Override
    public void stopLoading() {
        bottomLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabRemoved(@NonNull Tab tab) {
        // The tab's home fragment is looked up by the tag "home" plus the tab's hash code and
        // passed to destroy; a tab without one passes null.
        tab.destroy(fragmentManager.findFragmentByTag("home" + tab.hashCode()));
    }

    public void showBrowserHint() {
        Tab tab = getCurrentTab();
        // Runs only when the fullscreen setting is on, fullscreen is not yet active and a tab
        // exists. It then zeroes the bottom margin, enters fullscreen, hides the page progress
        // view, reloads the tab and hides the error view.
        if (!BrowserApplication.isFullscreenActive && BrowserApplication.isFullscreen && tab != null) {
            setLoading(true);
            FloatWindowManager.enterFullscreen(activity);
            goBack();
            tab.reload();
            showErrorView();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        activity.getWindow().getAttributes();
        // true removes the bottom margin, and false reserves 48dp, the height the bottom bar uses.
        if (isLoading) {
            ViewSlideAnimator.setBottomMarginDp(nestedScrollParent, 0);
        } else {
            ViewSlideAnimator.setBottomMarginDp(nestedScrollParent, 48);
        }
    }

    @Override
    public void showEmpty() {
        if (hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.GONE);
        }

    }

    @Override
    public void hideStatusBar() {
        // Window mode leaves the title bar where it is; otherwise it jumps in with duration 0 and
        // no animation.
        if(FictionConfig.windowMode){
            return;
        }
        ViewSlideAnimator.slideInView(nestedScrollParent, titleBarContainer, 0, host.getCurrentTab(), false);
    }

    /**
     * Updates the title bar with the tab's title or URL.
     * @param tab The tab with the WebView
     */
    @Override
    public void showTabMenu(@NonNull Tab tab) {
        // Without a web view or URL nothing changes, and an empty title falls back to the URL.
        WebView currentView = tab.getWebView();
        if (currentView == null) {
            return;
        }
        String url = currentView.getUrl();
        String title = currentView.getTitle();
        if (url == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        if (tab.isInForeground()) {
            // Error pages and tabs flagged to keep the URL show the rewritten URL. Pages whose URL
            // contains the app's domain suffix show the rewritten title. Any other page shows its
            // plain title. Background tabs change nothing.
            if ((tab.getPageState().hasError) || (tab.getPageState().keepUrlTitle)) {
                url = BrowserUtils.rewriteUrl(activity, url);
                titleBar.setUrlTitle(url);
            } else if ((url.contains(BrowserUtils.getDomainSuffix()))) {
                String urlTitle = BrowserUtils.rewriteUrl(activity, title);
                titleBar.setUrlTitle(urlTitle);
            } else {
                titleBar.setUrlTitle(title);
            }
        }
    }

    public void resetView() {
        // Requires the content container's parent to be a LinearLayout, otherwise the cast throws.
        // The params are reassigned only when the margin actually changes, which avoids an extra
        // layout request.
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (lp.topMargin != 0) {
            lp.topMargin = 0;
            contentContainer.setLayoutParams(lp);
        }
    }

    @Override
    public void showLoading() {
        titleBar.showProgressBar();
        // Mirror of hideCustomView: the page progress view is shown only in active, unsuspended
        // fullscreen.
        if(BrowserApplication.isFullscreenActive && !BrowserApplication.isFullscreenSuspended){
            pageProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBookmarkBar(){
        bottomMoreMenu.show();
    }

    public void setTabSwipeEnabled(boolean enabled) {
        // Passes the flag straight to the current tab's toolbar-hidden state; currentTab must
        // already be set by onTabCreated.
        currentTab.setToolbarHidden(enabled);
    }

    @Override
    public void refreshMenu() {
        // With no current tab only the error view is hidden.
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab == null) {
            errorView.setVisibility(View.GONE);
            return;
        }
        BrowserWebView currentWebView = currentTab.getWebView();

        if (currentWebView != null) {
            // Clears the fullscreen tag and resumes the web view's controller flag; showNavBar and
            // hideNavBar set the reverse.
            currentWebView.setFullscreenTag(false);
            currentWebView.resumeControllerFlag();
        }

        showBottomBarAnimated();
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showFullscreenView(View view, WebChromeClient.CustomViewCallback callback) {
        // Landscape is requested and the current brightness saved first, so that exitFullscreen
        // can restore the brightness later.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoContainer.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        savedBrightness = activity.getWindow().getAttributes().screenBrightness;
        // Only one custom view at a time: a second request is dismissed at once through its own
        // callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        videoContainer.addView(view);
        customView = view;
        // The left area drives brightness and the right area drives volume. Each listener returns
        // true to consume the whole swipe, and on ACTION_UP clears the swipe bases and hides the
        // indicators.
        leftTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                brightnessDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetGestureIndicators();
                }
                return true;
            }
        });
        rightTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                volumeDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetGestureIndicators();
                }
                return true;
            }
        });
        customViewCallback = callback;
        videoContainer.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        // The swipe hint appears only the first time fullscreen video runs, as recorded in
        // PreferenceStore, and hides itself after 5 seconds.
        if (!PreferenceStore.isVideoGuide(activity)) {
            PreferenceStore.setVideoGuide(activity, true);
            hintView.setVisibility(View.VISIBLE);
            hintView.postDelayed(this::showEmpty, 5000L);
        }
        setFullscreenFlags(false);
    }

    /**
     * 显示软键盘
     * <p>
     */
    public void showInputMethod(View view) {
        // As in showCustomView, a non-null view replaces the remembered inputView. If none is
        // known the call returns without showing anything.
        if (view != null) {
            this.inputView = view;
        }

        if (this.inputView == null) {
            return;
        }

        if (null != inputMethodManager) {
            activity.runOnUiThread(() -> showKeyboard());
        }
    }

    @Override
    public void showErrorView(){
        if(errorView.getVisibility() == View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideNavBar() {
        // Marks the web view fullscreen and pauses its controller flag like showNavBar, but hides
        // the error view instead of showing it.
        BrowserWebView currentWebView = tabManager.getCurrentTab().getWebView();

        if(currentWebView != null){
            currentWebView.setFullscreenTag(true);
            currentWebView.pauseControllerFlag();
        }

        showBottomBarAnimated();
        if(errorView.getVisibility() == View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNavBar(){
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab == null) {
            return;
       }
        BrowserWebView currentWebView = currentTab.getWebView();

        if (currentWebView != null) {
            currentWebView.setFullscreenTag(true);
            currentWebView.pauseControllerFlag();
        }

        showBottomBarAnimated();
        // Unlike hideNavBar, this leaves the error view visible; tapping it runs the reset handler
        // from the constructor.
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(int progress) {
        // The bottom layer is hidden as soon as progress arrives for a page without an error,
        // while an error page keeps it visible.
        if (bottomLayer.isShown() && !getCurrentTab().getPageState().hasError) {
            bottomLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public FictionReadFragment getWebSettings() {
        // The field is normally set in the constructor. This lazy branch creates a fragment that
        // is not added through the fragment manager.
        if (navigationFragment == null) {
            navigationFragment = FictionReadFragment.newInstance(host);
        }
        return navigationFragment;
    }

    @Override
    public void refreshNavigation() {
        navigationFragment.refreshColors();
    }

    @Override
    public void refreshTitleBar() {
        TitleBar bar = titleBar;
        // The title bar is null-checked because this can be called through BrowserView.
        if (bar != null) {
            bar.clearFocuses();
        }
    }

    @Override
    public void showAddBookGuide() {
        AddBookGuideDialog dialog = new AddBookGuideDialog(activity);
        dialog.setClickListener(new AddBookGuideDialog.OnGuideClickListener() {
            @Override
            public void onClick() {
                // Clicking the guide opens URL input mode with focus, the same as hideToolbar.
                titleBar.setModeAndFocus(TitleEnum.INPUTURL, 1);
            }
        });
        dialog.show();
    }

    public void showBars(boolean animate) {
        // Duration 0; animate chooses whether slideInView animates the move.
        ViewSlideAnimator.slideInView(nestedScrollParent, titleBarContainer, 0, host.getCurrentTab(), animate);
    }

    @Override
    public void onTabCreated(Tab tab) {
        if (tab == null) {
            return;
        }

        // The previously current tab's flipper is taken back before the new tab's flipper is
        // attached, so the old tab's content does not stay in the reader fragment.
        if (tab != currentTab && currentTab != null) {
            hideTabFlipper(currentTab);
        }
        // The field is updated before showTab and onTabProgress, which then update the bars from
        // this tab's state and progress; saved state is restored last.
        currentTab = tab;
        showTabFlipper(tab);
        titleBar.bringToFront();
        showTab(tab);
        onTabProgress(tab);
        restoreSavedTab(currentTab);
        // The home-page flag follows whether the newly current tab is the home page.
        BrowserApplication.isOnHomePage = tab.isHomePage();
    }

    @Override
    public void showLoading2() {
        // Hides the more-menu if it has been created.
        BottomMoreMenuBar bottomMoreMenuBar=bottomMoreMenu;
        if(bottomMoreMenuBar!=null)
        {
            bottomMoreMenuBar.hide();
        }
    }

    public void startFlyAnimation(){
        // A new animator is built on each call from the latest touch point and bottom bar
        // position, then the image is shown and the flight starts.
        prepareFlyAnimation();
        flyImage.setVisibility(View.VISIBLE);
        flyAnimator.start();
    }

    @Override
    public void hideLoading() {

        RelativeLayout mBottomBar = bottomBar;
        // Slides the bottom bar away by animating its bottom margin from 0 to -48dp over 10 ms,
        // and sets it to GONE at the end. Skipped when the bar is already gone.
        if (mBottomBar != null && mBottomBar.getVisibility() != View.GONE) {
            ValueAnimator anim = ValueAnimator.ofInt(0, BrowserUtils.dpToPx(48));
            anim.setDuration(10);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();

                    params.bottomMargin = -value;
                    bottomBar.setLayoutParams(params);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomBar.setVisibility(View.GONE);
                }
            });
            anim.start();
        }
    }

    public void updateTabCount() {
        // Reads the count from the host's tab manager, which can differ from the tabManager field
        // captured in the constructor if the host replaces it.
        int tabCount = host.getTabManager().getTabCount();
        bottomBar.setTabCount(tabCount);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final Dialog menu = getPopupDialog();
        // Dismisses the menu dialog on any configuration change.
        if (menu != null) {
            menu.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to the title bar, which owns the requests.
        titleBar.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        bottomBar.onResume();
    }

    public void onEventIgnored(String name) {

    }

    @Override
    public void onTabProgress(Tab tab) {
        // Only the foreground tab updates the display, and the title bar progress is left alone on
        // the home page.
        int progress = tab.getProgress();
        if (tab.isInForeground()) {
            if(!tab.isHomePage()){
                titleBar.setProgress(progress);
            }
            // The page progress view receives the value only in active, unsuspended fullscreen
            // with progress turned on in FloatWindowManager; in every other case it is hidden.
            if(BrowserApplication.isFullscreenActive && !BrowserApplication.isFullscreenSuspended && FloatWindowManager.isProgressEnabled()){
                pageProgressView.setProgress(progress);
            }else{
               pageProgressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        titleBar.openScanner();
    }

    @Override
    public void exitFullscreen() {
        try{
            // Reverses showFullscreenView. The orientation goes back to the user's choice, the
            // containers are hidden, WebChromeClient is told, the custom view is removed, the
            // brightness from before the video is restored and the system bars return. Any
            // exception is printed and the remaining steps are skipped.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            videoContainer.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            // WebChromeClient must be told here that the custom view is gone, so the page leaves
            // its own fullscreen state.
            customViewCallback.onCustomViewHidden();
            videoContainer.setVisibility(View.GONE);
            if (customView != null) {
                // Clearing customView lets showFullscreenView accept the next video.
                videoContainer.removeView(customView);
                customView = null;
            }
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.screenBrightness = savedBrightness;
            activity.getWindow().setAttributes(attrs);
            setFullscreenFlags(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
