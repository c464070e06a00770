package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.view.BottomBar;
import com.solsatra.qpbrowser.view.BottomMoreMenuBar;
import com.tormetra.publiccode.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

/** The bottom bar's menu, the more-menu and leaving the browser with the back key. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
        BrowserApplication.isFullscreenActive = false;   // process flags the menu sets
    }

    @Test
    public void menuItemsActOnTheOpenPage() throws Exception {
        BrowserActivity activity = BrowserTestSupport.start(server, "http://a.example/page", false).get();
        WebView page = BrowserTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        HistoryDao history = new HistoryDao(DatabaseManager.getInstance().getDatabase(), activity);

        // By day the labels are dark enough to read on the white panel; the share item says so
        activity.findViewById(R.id.bottom_bar_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(Color.luminance(((TextView) menu.findViewById(R.id.menu_bookmark_layout)).getCurrentTextColor()) < 0.5f);
        assertEquals("分享", ((TextView) menu.findViewById(R.id.menu_text)).getText().toString());
        tap(activity, R.id.menu_nightmode_layout);
        assertEquals("night", PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", ""));
        assertTrue(BrowserApplication.isNightMode);

        // A finished page goes into the history; in no-trace mode (its mark shows) the next does not
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertEquals(1, history.queryUrlEntities("a.example").size());
        tap(activity, R.id.menu_nocache_layout);
        assertEquals(View.VISIBLE, BottomBar.noCacheIndicator.getVisibility());
        page.loadUrl("http://b.example/");
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertTrue(history.queryUrlEntities("b.example").isEmpty());

        tap(activity, R.id.menu_fullscreen_layout);
        assertEquals("全屏模式已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(BrowserApplication.isFullscreenActive);
        tap(activity, R.id.menu_fullscreen_layout);
        assertEquals("全屏模式已关闭", ShadowToast.getTextOfLatestToast());

        // The desktop user agent reloads the page; refresh reloads it again
        tap(activity, R.id.menu_ua_layout);
        assertEquals(DeviceUtils.getPcUserAgent(activity), page.getSettings().getUserAgentString());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        tap(activity, R.id.menu_desktop_layout);
        assertEquals(2, shadowOf(page).getReloadInvocations());

        // 分享 to WeChat: the share service stand-in cancels
        tap(activity, R.id.menu_history_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.webSite_url_popup_wechat).performClick();
        BrowserTestSupport.idle(25);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

        // Back from the user centre brings the more-menu: its night item (the dialog set night)
        // turns the day theme back on, its bookmark item adds the page
        more(activity).findViewById(R.id.history_item).performClick();
        assertEquals("day", PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", ""));
        more(activity).findViewById(R.id.bookmark_item).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFavoriteActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("http://b.example/", add.getStringExtra("url"));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        ActivityController<BrowserActivity> browser = BrowserTestSupport.start(server, null, false);
        // Back asks first; "don't ask again" and exit leave the browser
        back(browser.get());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(1, BrowserTestSupport.views(ask.getWindow().getDecorView(), "不再提示").size());
        ask.findViewById(R.id.dialog_exit_data_toggle).performClick();
        ask.findViewById(R.id.dialog_exit_btn_sure).performClick();
        assertTrue(browser.get().isFinishing());
        browser.pause().stop().destroy();

        // Next time the first back shows a hint, which lasts two seconds
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        BrowserTestSupport.idle(25);
        back(activity);
        assertEquals(activity.getString(R.string.notice_click_back), ShadowToast.getTextOfLatestToast());
        int hints = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(activity);
        assertFalse(activity.isFinishing());
        assertEquals(hints + 1, ShadowToast.shownToastCount());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Opens the bottom bar's menu and taps its item. */
    private static void tap(Activity activity, int item) throws InterruptedException {
        activity.findViewById(R.id.bottom_bar_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        BrowserTestSupport.idle(25);
    }

    /** The user centre opened from the menu and left: the more-menu it brings. */
    private static BottomMoreMenuBar more(Activity activity) throws InterruptedException {
        tap(activity, R.id.menu_login_text);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1070, new Intent());
        BrowserTestSupport.idle(25);
        BottomMoreMenuBar more = BrowserTestSupport.find(activity.getWindow().getDecorView(), BottomMoreMenuBar.class);
        assertTrue(more.isMenuShowing());
        assertEquals(1f, more.findViewById(R.id.bottom_menu_content).getAlpha(), 0f);   // not opened see-through
        return more;
    }

    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
