package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.view.BrowserWebView;
import com.solsatra.qpbrowser.view.MyNestedScrollParent;
import com.solsatra.qpbrowser.view.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private StubServer server;
    private View screen;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedAddressesAndWordsLoadPagesThatGoBackForwardAndReload() throws Exception {
        // The search engine URL as a start stores it from the server's settings (AppConfigUtils)
        ServerConfig.getInstance().setDefaultSearchUrl(RuntimeEnvironment.getApplication(), "https://search.example/s?q=");
        screen = BrowserTestSupport.start(server, null, false).get().getWindow().getDecorView();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // a user's taps
        TitleBar bar = BrowserTestSupport.find(screen, TitleBar.class);
        BrowserWebView web = BrowserTestSupport.find(screen, BrowserWebView.class);

        // An address opens as http; the bar's progress follows the page, and the cover over it lifts
        type("page.example/a");
        assertEquals("http://page.example/a", shadowOf(web).getLastLoadedUrl());
        ShadowWebView page = start(web);
        page.getWebChromeClient().onProgressChanged(web, 40);
        BrowserTestSupport.idle(25);
        assertEquals(0.4f, drawn(bar.findViewById(R.id.progress_view)), 0.02f);
        assertFalse(shown(R.id.toolbar_overlay));
        finish(web);
        assertEquals(0f, drawn(bar.findViewById(R.id.progress_view)), 0f);

        // A word goes to the search engine of the server's settings
        type("robolectric");
        assertEquals("https://search.example/s?q=robolectric", page.getLastLoadedUrl());
        start(web);
        finish(web);

        // Back and forward in the bottom bar, then refresh in the title bar
        click(R.id.bottom_bar_back);
        assertEquals("http://page.example/a", web.getUrl());
        click(R.id.bottom_bar_forward);
        assertEquals("https://search.example/s?q=robolectric", web.getUrl());
        click(R.id.tab_reload);
        assertEquals(1, page.getReloadInvocations());

        // On a page's tab picked in the overview, a finger drawn up slides the bar away, one drawn down brings it back
        click(R.id.bottom_bar_tabs);
        BrowserTestSupport.views(screen, "新建窗口").get(0).performClick();
        BrowserTestSupport.idle(25);
        click(R.id.bottom_bar_tabs);
        BrowserTestSupport.views(screen, "https://search.example/s?q=robolectric").get(0).performClick();
        BrowserTestSupport.idle(25);
        View title = screen.findViewById(R.id.url_bar_title);
        assertTrue(BrowserTestSupport.onScreen(title));
        swipe(BrowserUtils.dpToPx(100), 0);
        assertFalse(BrowserTestSupport.onScreen(title));
        swipe(0, BrowserUtils.dpToPx(100));
        assertTrue(BrowserTestSupport.onScreen(title));

        // A page that fails stays covered by the error view
        type("down.example");
        start(web).getWebViewClient().onReceivedError(web,
                BrowserTestSupport.request("http://down.example", true), new WebResourceError() {
                    @Override public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                    @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                });
        finish(web);
        assertTrue(shown(R.id.toolbar_overlay));
    }

    @Test
    public void aPinchOnAPageReloadsItsAddressAsItIs() {
        // a page whose address holds a quote, and which has a viewport
        BrowserWebView web = new BrowserWebView(RuntimeEnvironment.getApplication()) {
            @Override public String getUrl() { return "http://page.example/it's"; }
        };
        web.setIsHasViewport(true);
        // two fingers drawn together zoom it
        touch(web, MotionEvent.ACTION_DOWN, 100, 300);
        touch(web, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300);
        touch(web, MotionEvent.ACTION_MOVE, 150, 300, 250, 300);
        assertEquals("location.replace('http://page.example/it\\'s')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aTwoFingerTapLeavesLaterDragsToTheBars() throws Exception {
        screen = BrowserTestSupport.start(server, null, false).get().getWindow().getDecorView();
        BrowserWebView web = BrowserTestSupport.find(screen, BrowserWebView.class);
        type("page.example/a");
        start(web);
        finish(web);
        touch(web, MotionEvent.ACTION_DOWN, 100, 300);
        touch(web, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300);
        touch(web, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300);
        touch(web, MotionEvent.ACTION_UP, 100, 300);
        // a finger then drawn up the page is passed on to the bars' parent
        View parent = BrowserTestSupport.find(screen, MyNestedScrollParent.class);
        int before = ReflectionHelpers.getField(parent, "scrollDistance");
        touch(web, MotionEvent.ACTION_DOWN, 100, 300);
        touch(web, MotionEvent.ACTION_MOVE, 100, 250);
        assertEquals(before + 50, (int) ReflectionHelpers.getField(parent, "scrollDistance"));
    }

    /** Taps the title bar (the home field, or the page's title), types text and presses Enter. */
    private void type(String text) throws InterruptedException {
        View home = screen.findViewById(R.id.search);
        if (home.isShown()) home.performClick();
        else screen.findViewById(R.id.url_bar_title).requestFocus();
        EditText input = screen.findViewById(R.id.url_bar_input);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        BrowserTestSupport.idle(25);
    }

    /** A finger drawn over the page from y to toY. */
    private void swipe(int y, int toY) throws InterruptedException {
        View parent = BrowserTestSupport.find(screen, MyNestedScrollParent.class);
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200 + y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 160, 200 + toY, 0));
        BrowserTestSupport.idle(25);
    }

    /** One event of the fingers at the points given as x, y pairs, as the web view handles it. */
    private static void touch(BrowserWebView web, int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = points[2 * i];
            at[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        web.onTouchEvent(MotionEvent.obtain(now, now, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The web view commits the page it was asked to load and starts it. */
    private static ShadowWebView start(BrowserWebView web) throws InterruptedException {
        ShadowWebView page = shadowOf(web);
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(web, web.getUrl(), null);
        BrowserTestSupport.idle(25);
        return page;
    }

    private static void finish(BrowserWebView web) throws InterruptedException {
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        BrowserTestSupport.idle(25);
    }

    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        BrowserTestSupport.idle(25);
    }

    private boolean shown(int id) {
        return screen.findViewById(id).isShown();
    }

    /** The part of the bar's width that it paints. */
    private static float drawn(View bar) {
        Canvas canvas = new Canvas();
        bar.draw(canvas);
        ShadowCanvas painted = shadowOf(canvas);
        return painted.getRectPaintHistoryCount() == 0 ? 0 : painted.getLastDrawnRect().right / bar.getWidth();
    }
}
