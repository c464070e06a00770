package com.solsatra.qpbrowser.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.core.controller.BrowserController;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.view.dialog.BrowserMenuDialog;

/**
 * The browser's bottom bar: back, forward, the menu (BrowserMenuDialog), the tab overview with the
 * tab count, and home. It places itself at the bottom of the browser frame, just above the page
 * content (the parent of the content container), so the frame's overlays stay above it; the
 * controller slides it out and in through its bottom margin.
 */
public class BottomBar extends RelativeLayout implements View.OnClickListener {
    /** The no-trace ("无痕") mark; shown while BrowserMenuDialog.noCacheOpen is on. */
    public static View noCacheIndicator;
    /** The page played a video, so the quick video button may show. */
    public boolean hasVideo;
    public boolean showQuickButton;

    private final BrowserController3 host;
    private final BrowserController controller;
    private BrowserUiController phoneUi;
    private final View backButton;
    private final View forwardButton;
    private final View tabsButton;
    private final TextView tabCountText;
    private final View noticeDot;
    private final View refreshDot;

    public BottomBar(Activity activity, BrowserController3 host, BrowserController controller, FrameLayout contentContainer) {
        super(activity);
        this.host = host;
        this.controller = controller;
        LayoutInflater.from(activity).inflate(R.layout.browser_bottom_bar, this);
        backButton = findViewById(R.id.bottom_bar_back);
        forwardButton = findViewById(R.id.bottom_bar_forward);
        tabsButton = findViewById(R.id.bottom_bar_tabs);
        tabCountText = findViewById(R.id.bottom_bar_tab_count);
        noticeDot = findViewById(R.id.bottom_bar_notice_dot);
        refreshDot = findViewById(R.id.bottom_bar_refresh_dot);
        noCacheIndicator = findViewById(R.id.bottom_bar_no_cache);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        tabsButton.setOnClickListener(this);
        findViewById(R.id.bottom_bar_menu).setOnClickListener(this);
        findViewById(R.id.bottom_bar_home).setOnClickListener(this);

        View scrollParent = (View) contentContainer.getParent();
        ViewGroup frame = (ViewGroup) scrollParent.getParent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, BrowserUtils.dpToPx(48));
        params.addRule(ALIGN_PARENT_BOTTOM);
        frame.addView(this, frame.indexOfChild(scrollParent) + 1, params);
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        Tab tab = host.getCurrentTab();
        int id = v.getId();
        if (id == R.id.bottom_bar_menu) {
            BrowserMenuDialog menu = controller.getPopupDialog();
            if (menu != null) {
                menu.show();
            }
        } else if (id == R.id.bottom_bar_tabs) {
            if (phoneUi != null) {
                phoneUi.showTabs();
            }
        } else if (tab == null) {
            return;
        } else if (id == R.id.bottom_bar_back) {
            tab.goBack();
        } else if (id == R.id.bottom_bar_forward) {
            WebView webView = tab.getWebView();
            if (webView != null && webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.bottom_bar_home) {
            tab.goHome();
        }
    }

    public void setPhoneUI(BrowserUiController phoneUi) {
        this.phoneUi = phoneUi;
    }

    /** Left edge of the tab button in the window, where the "fly to tab" animation ends. */
    public int getAnimotionLastLeftPlace() {
        int[] location = new int[2];
        tabsButton.getLocationInWindow(location);
        return location[0] + tabsButton.getWidth() / 2;
    }

    /** A tab opened in the background: the tab button bounces. */
    public void onTabAdded() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(tabCountText, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(tabCountText, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(300);
        set.start();
    }

    /** Back works away from the home page or with history; forward only with forward history. */
    public void updateTab(Tab tab, boolean isCurrentTab) {
        if (tab == null) {
            return;
        }
        WebView webView = tab.getWebView();
        boolean canGoBack = !tab.isHomePage() || (webView != null && webView.canGoBack());
        boolean canGoForward = webView != null && webView.canGoForward();
        backButton.setAlpha(canGoBack ? 1f : 0.3f);
        forwardButton.setAlpha(canGoForward ? 1f : 0.3f);
        showQuickButton = hasVideo && !tab.isHomePage();
    }

    public void setTabCount(int count) {
        tabCountText.setText(String.valueOf(count));
    }

    public void onResume() {
        noCacheIndicator.setVisibility(BrowserMenuDialog.noCacheOpen ? VISIBLE : GONE);
        setTabCount(host.getTabManager().getTabCount());
    }

    public void applyTheme() {
        setBackgroundResource(BrowserApplication.isNightMode ? R.color.custom_splash_bg : R.color.main_back);
    }

    /** New downloads or saved images wait to be seen. */
    public void setNoticeDotVisible(boolean visible) {
        noticeDot.setVisibility(visible ? VISIBLE : GONE);
    }

    /** New feedback replies wait to be read. */
    public void setRefreshDotVisible(boolean visible) {
        refreshDot.setVisibility(visible ? VISIBLE : GONE);
    }
}
