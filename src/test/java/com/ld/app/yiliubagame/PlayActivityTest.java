/*
 * Checks the game screen: it loads the url extra, and calls from page script through its two
 * JavaScript bridges reach the GameSdkListener set on SdkManager. Pages from other sites are cut
 * off from those bridges, and closing the screen stops the page progress timer. RecordingListener
 * writes each call as a short string, so the tests compare the tail of that list. The listener is
 * set before each activity opens and cleared in tearDown, so no later test sees it.
 */
package com.ld.app.yiliubagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ld.app.yiliubagame.view.PageProgressView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    static final String GAME = "http://game.gamehost.example/open/index.html?gameid=7";

    /** Records what the game screens hand to the host. */
    static class RecordingListener implements GameSdkListener {
        /**
         * Calls in arrival order; the tests compare only the entries added during the step under
         * test.
         */
        final List<String> calls = new ArrayList<>();

        public void handleShareResult(Bundle data) { calls.add("shareResult"); }
        public void handleActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + resultCode); }
        /**
         * Reports the host of GAME as the SDK domain.
         */
        public String getSdkDomain() { return "game.gamehost.example"; }
        public void shareGame(Context context, int type, String title, String des, String url, String img, String source) {
            calls.add("share " + title + " " + url + " " + source);
        }
        public void saveValue(String key, String value) { calls.add(key + "=" + value); }
        public void showSpot(String placeid, WebView webView) { calls.add("spot " + placeid); }
        public void showBanner(String placeid, boolean top, boolean delayed, WebView webView) { calls.add("banner " + placeid); }
        public void startGame() { calls.add("startGame"); }
        public void showSplash(String placeid) { calls.add("splash " + placeid); }
        public void showRewardVideoLoading(String placeid, WebView webView, Activity activity) { calls.add("loading " + placeid); }
        public void showRewardVideo(String placeid, Activity activity) { calls.add("reward " + placeid); }
    }

    private final RecordingListener listener = new RecordingListener();

    /**
     * Sets the listener first so that bridge calls have somewhere to go, then runs the activity
     * through setup.
     */
    private PlayActivity open() {
        SdkManager.getInstance().setListener(listener);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("url", GAME);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().setListener(null);
    }

    @Test
    public void opensTheGameUrl() {
        PlayActivity activity = open();
        WebView web = activity.findViewById(R.id.ld_yiliuba_webview);
        assertEquals(GAME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsReachTheListener() throws Exception {
        PlayActivity activity = open();
        WebView web = activity.findViewById(R.id.ld_yiliuba_webview);
        PlayActivity.VlionJsBridge vlion = (PlayActivity.VlionJsBridge) shadowOf(web).getJavascriptInterface("VlionAndroid");
        vlion.vlionGameStartGame();
        vlion.vlionRewardVideoShow("p1");

        Object control = shadowOf(web).getJavascriptInterface("control");
        assertNotNull(control);
        // shareData is looked up by reflection because the control bridge's type is not named
        // here; setAccessible lets the call go through even if that class is not public.
        java.lang.reflect.Method shareData = control.getClass().getMethod("shareData", String.class, String.class, String.class, String.class);
        shareData.setAccessible(true);
        shareData.invoke(control, "Tetris", "fun", "http://game.gamehost.example/t", "http://img/t.png");
        // Idles the main looper so any work the bridge calls posted there has run before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the last three entries are compared, so calls made while the page opened do not
        // matter; the source play in the share line comes from the activity, not from the page.
        assertEquals(listOf("startGame", "reward p1", "share Tetris http://game.gamehost.example/t play"),
                listener.calls.subList(listener.calls.size() - 3, listener.calls.size()));
    }

    @Test
    public void anotherSitesPageDoesNotReachTheBridges() throws Exception {
        PlayActivity activity = open();
        WebView web = activity.findViewById(R.id.ld_yiliuba_webview);
        PlayActivity.VlionJsBridge vlion = (PlayActivity.VlionJsBridge) shadowOf(web).getJavascriptInterface("VlionAndroid");
        Object control = shadowOf(web).getJavascriptInterface("control");
        java.lang.reflect.Method shareData = control.getClass().getMethod("shareData", String.class, String.class, String.class, String.class);
        shareData.setAccessible(true);
        // Only the calls recorded after this count are compared below.
        int before = listener.calls.size();

        // a link to another site loads in the game's view; its script is not heard
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page.html", null);
        vlion.vlionGameStartGame();
        vlion.vlionRewardVideoShow("p1");
        shareData.invoke(control, "Ad", "buy", "http://other.example/", "http://other.example/i.png");
        shadowOf(Looper.getMainLooper()).idle();
        // None of the three bridge calls made while the foreign page was current were recorded.
        assertEquals(listOf(), listener.calls.subList(before, listener.calls.size()));

        // back on the game, it is heard again
        shadowOf(web).getWebViewClient().onPageStarted(web, GAME, null);
        vlion.vlionGameStartGame();
        // Only the call made after returning to GAME is recorded; the earlier three stay dropped.
        assertEquals(listOf("startGame"), listener.calls.subList(before, listener.calls.size()));
    }

    @Test
    public void closingBeforeThePageCompletesStopsTheProgressTimer() throws Exception {
        SdkManager.getInstance().setListener(listener);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("url", GAME);
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.ld_yiliuba_webview);
        PageProgressView progress = controller.get().findViewById(R.id.ld_yiliuba_page_progress);
        // A partial progress of 30 leaves the bar still moving when the activity is torn down.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        // Tears the activity down while the page is still incomplete.
        controller.pause().stop().destroy();

        // ticks already sent are applied; after that the bar stays where it is
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle applies ticks sent before the close; the second read, about 100 ms later,
        // must match this one exactly.
        float closed = progress.getCurrentCount();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(closed, progress.getCurrentCount(), 0f);
    }

    /**
     * Arrays.asList gives a fixed-size list, which is enough for equality checks against subList.
     */
    private static List<String> listOf(String... s) {
        return java.util.Arrays.asList(s);
    }
}
