/*
 * Drives the game-list screen through Robolectric. The tests check which URL its web view loads
 * for a given intent and how a game URL is passed on to the play screen. They also check that the
 * page's control bridge acts only while a list page is current, and that a load error while
 * offline shows the error view and the network settings dialog. A separate check covers
 * LineLinearLayout drawing.
 */
package com.ld.app.yiliubagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ld.app.yiliubagame.view.ErrorView;
import com.ld.app.yiliubagame.view.LineLinearLayout;
import com.ld.app.yiliubagame.view.NetSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    /**
     * The URL onCreate loads when the intent carries no list or game URL; the bridge test also
     * uses it as a page that counts as part of the list.
     */
    static final String PORTAL = "http://portal.example/?device=android&spid=171&channelid=173";


    /**
     * The web view sits inside a pull-to-refresh wrapper; the tests need the inner view that the
     * activity loads into.
     */
    private static WebView webView(GameListActivity activity) {
        return activity.<com.ld.app.yiliubagame.pulltorefresh.library.PullToRefreshWebView>findViewById(R.id.ld_yiliuba_webview)
                .getRefreshableView();
    }

    @Test
    public void opensThePortal() {
        // onCreate loads the page; onResume then injects the list script
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).create().get();
        assertEquals(PORTAL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void restoresTheSavedListUrl() {
        // The gamelistsurl extra replaces the default portal as the first URL loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class)
                .putExtra("gamelistsurl", "http://portal.example/list?page=2");
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class, intent).create().get();
        assertEquals("http://portal.example/list?page=2", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aGameUrlOpensThePlayerAndClosesTheList() {
        // A url extra is treated as a game: the list starts PlayActivity with that same URL and
        // finishes itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class)
                .putExtra("url", "http://game.gamehost.example/play?a=1&gameid=7");
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class, intent).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://game.gamehost.example/play?a=1&gameid=7", started.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheListsPagesStartApps() {
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).create().get();
        WebView web = webView(activity);
        // The bridge object is taken from the shadow so that its methods can be called as page
        // script would call them.
        GameListActivity.ControlBridge control = (GameListActivity.ControlBridge) shadowOf(web).getJavascriptInterface("control");
        String app = activity.getPackageName();

        // a link to another site loads in the same view; its script is not heard
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page.html", null);
        // Asks to start this app itself, so any started intent carries a package the test can
        // compare.
        control.startApp(app);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // onPageStarted with the portal URL is enough to make the bridge act again.
        shadowOf(web).getWebViewClient().onPageStarted(web, PORTAL, null);
        control.startApp(app);
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void aLineLayoutWithoutBackgroundDrawsItsLine() {
        // Built in code with no background; willNotDraw must still be false, or the platform would
        // skip onDraw and the line would not appear.
        LineLinearLayout layout = new LineLinearLayout(RuntimeEnvironment.getApplication());
        assertFalse(layout.willNotDraw());
    }

    @Test
    public void offlineShowsTheErrorViewAndTheSettingsDialog() {
        Context context = RuntimeEnvironment.getApplication();
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).setup().get();
        WebView web = webView(activity);
        // -2 is the platform's host-lookup error code, passed to the view client as the portal's
        // load failure.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", PORTAL);

        ErrorView error = activity.findViewById(R.id.gamelist_web_error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        TextView text = error.findViewById(R.id.error_str);
        assertEquals("网络连接未打开，点此设置", text.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetSettingDialog);
        assertTrue(dialog.isShowing());

        // closed, the dialog opens again from the message
        dialog.findViewById(R.id.error_close).performClick();
        text.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance is showing, not the closed one reopened, and it holds the Wi-Fi
        // switch.
        assertTrue(again != dialog && again.isShowing());
        assertNotNull(again.findViewById(R.id.error_wifi_switch));
    }
}
