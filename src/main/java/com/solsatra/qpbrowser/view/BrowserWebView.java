/*
 * Extends an ad-blocking WebView with a custom text-selection menu, touch handling for pinches and
 * nested scrolling, and links to the browser's UI controller and the shared Jzvd video player.
 * When a selection action mode starts, setupActionMode may replace its items with urlActions.
 * Picking one injects a script that reads the selected text and calls back through the JSInterface
 * bridge into actionSelectListener, so addJsInterface must run first. onTouchEvent records finger
 * positions, offers vertical drags to the nested-scroll parent, and on a two-finger pinch may
 * enable zoom and reload the page. The lifecycle overrides act on the current player only when the
 * view has a tag.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import cn.jzvd.Jzvd;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.callback.StringPairListener;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.utils.CleanupUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.webViewVideo.MyJzvdStd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public class BrowserWebView extends AdblockWebView implements NestedScrollingChild {
    /**
     * Last touch X in view coordinates and last Y in screen (raw) coordinates. Each MOVE diffs
     * against these to get the drag delta, and UP compares the raw Y with rawDownY.
     */
    private int lastTouchX, lastRawTouchY;
    private BrowserUiController controller;
    private Context context;
    private int initialHeight;
    /**
     * Static, so it holds the latest action mode across every instance; clearActionMode finishes
     * it and clears it.
     */
    static ActionMode actionMode;
    private boolean isError = false;
    /**
     * Static screen coordinates of the latest ACTION_DOWN on any instance.
     */
    public  static float rawDownX, rawDownY;
    private ScrollChangedListener scrollChangedListener;
    StringPairListener actionSelectListener;
    /**
     * Titles that replace the selection menu when it offers a text-assist item; setUrlActionList
     * swaps the whole list reference.
     */
    List<String> urlActions = new ArrayList<>();
    /**
     * Finger positions from the previous pinch sample. ACTION_POINTER_2_DOWN seeds them, and each
     * two-finger MOVE overwrites them after comparing distances.
     */
    private float firstPointerX, firstPointerY;
    private float secondPointerX, secondPointerY;
    /**
     * Output arrays reused by dispatchNestedPreScroll, so a move event allocates nothing.
     */
    private final int[] nestedScrollConsumed = new int[2];
    private final int[] nestedScrollOffset = new int[2];
    private NestedScrollingChildHelper scrollingChildHelper;
    private MyJzvdStd videoPlayer;

    /**
     * Stays -1 until setScaleNum supplies a value; while it is -1 the release handler never
     * injects the zoom script.
     */
    private float scaleNum = -1;//上次缩放的大小
    private boolean pinching = false;
    /**
     * Only ever set to true, so a pinch reloads the page at most once for this view.
     */
    private boolean zoomReloaded = false;
    /**
     * Set only through setIsHasViewport; a pinch reload requires it.
     */
    private boolean hasViewport = false;
    private boolean fullscreenTag = false;
    private boolean clicked = false;
    private float downX, moveX;

    public BrowserWebView(final Context context) {
        super(context);
        initView(context);
    }

    public BrowserWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**向网页注入js获取选取文本*/
    private void injectSelectionScript(String optionTag) {
        // Reads the selection through whichever API the page supports and passes it, with
        // optionTag embedded as a JS string literal, to JSInterface.callback.
        String urlResultScript = "(function getSelectedText() {" +
                "var txt;" +
                "var title = \"" + optionTag + "\";" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}JSInterface.callback(txt,title);" +
                "})()";
        // evaluateJavascript exists from KitKat onward; older releases run the script as a
        // javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            this.evaluateJavascript("javascript:" + urlResultScript, null);
        else this.loadUrl("javascript:" + urlResultScript);
    }

    /**
     * Created on first use and enabled at once, so every NestedScrollingChild method below shares
     * one helper.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
            scrollingChildHelper.setNestedScrollingEnabled(true);
        }
        return scrollingChildHelper;
    }


    /**
     * Exposed to page scripts as JSInterface by addJsInterface; the injected selection script
     * calls callback(text, title).
     */
    private class JsCallbackBridge {
        JsCallbackBridge(BrowserWebView jsBridgeWebView) {
        }

        @JavascriptInterface//注意此注解
        public void callback(String url_title, String OptionTag) {
            // Arguments are passed on in swapped order: menu title first, selected text second.
            if (actionSelectListener != null) {
                actionSelectListener.onResult(OptionTag, url_title);
            }
        }
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return false;
    }

    private void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public void refreshController() {
        notifyControllerAction();
    }

    //通知浏览的控制器进行相关的操作
    public void notifyControllerAction() {
        if (controller != null) {
            controller.restoreScrollPosition();
        }
    }

    /**
     * If the system mode contains a text-assist item, tag becomes 1 (otherwise it stays 3) and the
     * menu is rebuilt from urlActions. Each new entry reuses the copy item's group, id and order,
     * or fixed values when no copy item was found. Every item then gets a listener that injects
     * the selection script with its title and closes the mode, but only when the menu was rebuilt
     * and only for titles other than the copy title. Returning false in the other cases keeps the
     * default handling.
     */
    private ActionMode setupActionMode(ActionMode mode) {
        if (mode != null) {
            Menu menuItems = mode.getMenu();
            actionMode = mode;
            int tag = 3;
            MenuItem copyItem = null;
            for (int i = 0; i < menuItems.size(); i++) {
                // Matches by displayed title, so finding the copy item depends on the menu's
                // language.
                if (menuItems.getItem(i).toString().equals("复制")) {
                    copyItem = menuItems.getItem(i);
                }
                if (menuItems.getItem(i).getItemId() == android.R.id.textAssist) {
                    //存在textAssist项时改用自定义的菜单项
                    tag = 1;
                }
            }
            if (tag == 1) {
                menuItems.clear();
                for (int i = 0; i < urlActions.size(); i++) {
                    try {
                        if (copyItem == null) {
                            menuItems.add(34078857, 34078855, 0, urlActions.get(i));
                        } else {
                            menuItems.add(copyItem.getGroupId(), copyItem.getItemId(), copyItem.getOrder(), urlActions.get(i));
                        }
                    } catch (Exception e) {
                        MobclickAgent.reportError(context, e);
                    }
                }
            }
            for (int i = 0; i < menuItems.size(); i++) {
                int finalTag = tag;
                int finalI = i;
                menuItems.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (finalTag != 1) {
                            return false;
                        }
                        // The title is read from the item at the captured index, which is the
                        // clicked entry unless the menu changed after setup.
                        CharSequence s = menuItems.getItem(finalI).getTitle();
                        if (s.equals("复制")) {
                            return false;
                        }
                        String options = (String) item.getTitle();
                        injectSelectionScript(options);
                        clearActionMode();
                        return true;
                    }
                });

            }

        }
        // Stored even when null, so a failed start clears the static reference.
        actionMode = mode;
        return mode;
    }


    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Both overloads pass the system's mode through setupActionMode before returning it.
        ActionMode mode = super.startActionMode(callback, type);
        return this.setupActionMode(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode mode = super.startActionMode(callback);
        return this.setupActionMode(mode);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getTag() != null) {
                Jzvd jzvd = Jzvd.CURRENT_JZVD;
                if (!jzvd.jzDataSource.getCurrentUrl().toString().contains("mp3")) {
                    Jzvd.goOnPlayOnPause();
                }
                if (jzvd != null && jzvd instanceof MyJzvdStd) {
                    ((MyJzvdStd) jzvd).saveProgress(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getTag() != null) {
                // Resumes the shared player. A current MyJzvdStd then verifies its replay;
                // otherwise MyJzvdStd checks this view for a video to replay.
                Jzvd.goOnPlayOnResume();
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD instanceof MyJzvdStd) {
                    ((MyJzvdStd) Jzvd.CURRENT_JZVD).verifyVideoReplay();
                } else {
                    MyJzvdStd.checkReplayVideo(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void reload() {
        super.reload();
        try {
            // Progress is saved after the reload request, and only for tagged views.
            if (getTag() != null) {
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD instanceof MyJzvdStd) {
                    ((MyJzvdStd) Jzvd.CURRENT_JZVD).saveProgress(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(Context context) {
        /* 预绘制时记录首次测量到的高度 */
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (initialHeight == 0) {
                    initialHeight = getMeasuredHeight();
                }
                return true;
            }
        });
        this.context = context;
    }

    public void setController(RelativeLayout shadowContrainer, BrowserUiController controller) {
        this.controller = controller;
    }

    /** Fullscreen browsing: the title and bottom bars go away. */
    public void enterFullscreenMode() {
        // Sets the tag, then hides the bars unless app-wide fullscreen is already active, in which
        // case pauseControllerFlag leaves them alone.
        setFullscreenTag(true);
        pauseControllerFlag();
    }

    public void exitFullscreenMode() {
        setFullscreenTag(false);
        resumeControllerFlag();
    }

    /** Forgets a pinch or tap in progress, so the next touch starts afresh. */
    public void reset() {
        pinching = false;
        clicked = false;
        // Ends any drag the nested-scroll parent is tracking.
        stopNestedScroll();
    }

    public void setFullscreenTag(boolean tag) {
        fullscreenTag = tag;
    }

    public boolean getFullscreenTag() {
        return fullscreenTag;
    }


    public void setUrlActionList(List<String> actionList) {
        this.urlActions = actionList;
    }

    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }


    public MyJzvdStd getMyJzvdStd() {
        return videoPlayer;
    }

    public void setMyJzvdStd(MyJzvdStd videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void drawContent(Canvas canvas) {
        // Exposes the protected onDraw so callers can render the page into their own canvas.
        onDraw(canvas);
    }

    public void setScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    //页面滑动时的监听
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At the very top, the bars return unless app-wide fullscreen is active, and tab swiping
        // is re-enabled either way.
        if (getScrollY() == 0) {
            if (controller != null) {
                if (!BrowserApplication.isFullscreenActive) {
                    controller.showBars(true);
                    controller.setTabSwipeEnabled(true); //恢复左右滑动切换
                } else {
                    controller.setTabSwipeEnabled(true); //恢复左右滑动切换
                }
            }
        }

        if (this.scrollChangedListener != null) {
            // The listener is called on every change, after the top-of-page handling.
            this.scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }


    /**处理双指缩放、点击判断与嵌套滑动*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Branches only record state or notify the nested-scroll parent; the event always reaches
        // super.onTouchEvent afterwards, so WebView's own scrolling and zooming still run.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The raw down point goes into the static fields for the release check, view X
                // into the click test, and both into the start point for move deltas.
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                lastTouchX = (int) event.getX();
                lastRawTouchY = (int) event.getRawY();
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The pinch path runs only while zoom is not yet allowed in preferences; each
                // sample also posts the page's viewport-tag check to toApp.setWebHasViewport.
                if (event.getPointerCount() == 2 && !PreferenceStore.canZoom(context)) {
                    /*双点触控*/
                    loadUrl("javascript:toApp.setWebHasViewport(document.getElementsByName(\"viewport\").length>0)");
                    float firstFingerCurrentX = event.getX(0);
                    float firstFingerCurrentY = event.getY(0);
                    float secondFingerCurrentX = event.getX(1);
                    float secondFingerCurrentY = event.getY(1);
                    // Finger spacing at the previous and current sample. A change of 25 pixels or
                    // more either way counts as a pinch: fingers 100 apart moving to 70 give 30,
                    // which triggers, while moving to 90 gives 10, which does not.
                    float lastDistance = (float) Math.sqrt(Math.pow((secondPointerX - firstPointerX), 2) + Math.pow((secondPointerY - firstPointerY), 2));
                    float currentDistance = (float) Math.sqrt(Math.pow((secondFingerCurrentX - firstFingerCurrentX), 2) + Math.pow((secondFingerCurrentY - firstFingerCurrentY), 2));
                    if (lastDistance - currentDistance >= 25) {
                        // Requires a known scale and a page with a viewport. Zoom is then enabled
                        // in preferences and the current URL is reloaded with location.replace,
                        // with backslashes and single quotes escaped so the JS string stays valid.
                        if (!zoomReloaded && getScale() != -1 && hasViewport) {
                            PreferenceStore.setCanZoom(context, true);
                            evaluateJavascript("location.replace('" + getUrl().replace("\\", "\\\\").replace("'", "\\'") + "')", null);//刷新
                            zoomReloaded = true;
                        }

                    } else {
                        if (currentDistance - lastDistance >= 25) {
                            if (!zoomReloaded && getScale() != -1 && hasViewport) {
                                PreferenceStore.setCanZoom(context, true);
                                evaluateJavascript("location.replace('" + getUrl().replace("\\", "\\\\").replace("'", "\\'") + "')", null);//刷新
                                zoomReloaded = true;
                            }

                        }
                    }
                    // Saving this sample makes the next MOVE measure the change since now, not
                    // since the pinch began.
                    firstPointerX = firstFingerCurrentX;
                    secondPointerX = secondFingerCurrentX;
                    firstPointerY = firstFingerCurrentY;
                    secondPointerY = secondFingerCurrentY;

                } else if ((canScrollVertically(15) && canScrollVertically(-15)) || BrowserApplication.launchMode != 2) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getRawY();
                    // Deltas are previous minus current, so a finger moving up gives a positive
                    // dy: a last raw Y of 500 and a current 480 give dy 20.
                    int dx = lastTouchX - x;
                    int dy = lastRawTouchY - y;
                    lastRawTouchY = y;
                    lastTouchX = x;
                    if (!BrowserApplication.isFullscreenActive) {
                        // The parent gets first claim on the drag, except in app-wide fullscreen
                        // or during a pinch.
                        if (!this.pinching && dy != 0 && dispatchNestedPreScroll(dx, dy, nestedScrollOffset, nestedScrollConsumed)) {
                            dy = nestedScrollOffset[1];
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moveX = event.getX();
                // Horizontal travel under 15 pixels marks a click, read through isClicked. The
                // flag stays set until setClicked or reset clears it.
                float moveX2 = moveX - downX;
                if (Math.abs(moveX2) < 15) {
                    clicked = true;
                }
                // Compares the raw Y of the last MOVE with the raw down Y. A drag of 15 or more
                // pixels ends the nested scroll and, after a pinch whose scale moved more than 0.2
                // from scaleNum, injects the zoom script. The script gets the width screenW /
                // scale + 0.3, so 1080 at scale 2.5 gives 432.3.
                int moveY2 = (int) (lastRawTouchY - rawDownY);
                if (Math.abs(moveY2) >= 15) {
                    stopNestedScroll();
                    if (pinching) {
                        if (scaleNum != -1 && Math.abs(scaleNum - getScale()) > 0.2) {
                            int screenW = PreferenceStore.getScreenWidth(BrowserApplication.appContext);
                            // Stored first so the script uses the new scale and the next
                            // comparison starts from it.
                            scaleNum = getScale();
                            String script = CleanupUtils.getInstance(BrowserApplication.appContext).getZScript();
                            loadUrl("javascript:" + script.replace("{zoomsize}", "" + ((screenW / scaleNum) + 0.3D)));
                        }
                    }
                }
                this.pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // A second finger starts a pinch; both positions become the baseline for the first
                // MOVE distance comparison.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    firstPointerX = event.getX(0);
                    firstPointerY = event.getY(0);
                    secondPointerX = event.getX(1);
                    secondPointerY = event.getY(1);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setScaleNum(float scaleNum) {
        this.scaleNum = scaleNum;
    }

    /**
     * Each NestedScrollingChild method delegates to the shared helper, which keeps the parent
     * found by startNestedScroll.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper()
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }


    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
    }


    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    @Override
    public void loadUrl(String url) {
        // Once destroy has run, loads are dropped instead of reaching the destroyed WebView.
        if (destroyed) {
            return;
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (destroyed) {
            return;
        }
        // Loads with headers first pass null to the controller's showCustomView.
        if (controller != null) {
            controller.showCustomView(null);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    public void setActionSelectListener(StringPairListener actionSelectListener) {
        this.actionSelectListener = actionSelectListener;
    }


    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Set by destroy before super.destroy, so later loadUrl calls are ignored.
     */
    private boolean destroyed;

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    public void setIsHasViewport(boolean hasViewport) {
        this.hasViewport = hasViewport;
    }


    public void addJsInterface() {
        // Must run before the selection menu is used, since the injected script calls
        // JSInterface.callback.
        addJavascriptInterface(new JsCallbackBridge(this), "JSInterface");
    }


    //显示浏览时的上下导航栏
    public void resumeControllerFlag() {
        setControllerFlag(true);
    }

    //隐藏浏览时的上下导航栏
    public void pauseControllerFlag() {
        // While app-wide fullscreen is active, the bars are left unchanged.
        if (BrowserApplication.isFullscreenActive) {
            return;
        }
        setControllerFlag(false);
    }

    //隐藏或显示浏览时的上下导航栏
    public void setControllerFlag(boolean show) {
        if (controller != null) {
            controller.showBars(show);
        }
    }

    /**
     * Receives every scroll change after onScrollChanged's top-of-page handling.
     */
    public interface ScrollChangedListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

}
