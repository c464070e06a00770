package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsatra.qpbrowser.view.NavScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static final String A = "https://news.example/a", B = "https://shop.example/b";
    private final StubServer server = StubServer.start();
    private ActivityController<BrowserActivity> browser;

    @After
    public void stop() {
        server.stop();
    }

    /** The bottom bar's tabs button: the overview's texts, its cards and the new-tab entry. */
    private List<String> overview() throws Exception {
        browser.get().findViewById(R.id.bottom_bar_tabs).performClick();
        BrowserTestSupport.idle(25);
        return shown();
    }

    private List<String> shown() {
        return BrowserTestSupport.texts(find(browser.get().getWindow().getDecorView(), NavScreen.class));
    }

    /** Taps the index-th view of the overview that shows text. */
    private void tap(String text, int index) throws Exception {
        BrowserTestSupport.views(find(browser.get().getWindow().getDecorView(), NavScreen.class), text).get(index).performClick();
        BrowserTestSupport.idle(25);
    }

    /** The visible view of the type under view (the overview, the page shown), or null. */
    private static <T> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The address of the page on screen; null on the home page. */
    private String page() {
        WebView page = find(browser.get().getWindow().getDecorView(), WebView.class);
        return page == null ? null : page.getUrl();
    }

    /** A link from another app opens in the current tab. */
    private void open(String url) throws Exception {
        browser.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        BrowserTestSupport.idle(25);
    }

    private String tabCount() {
        return ((TextView) browser.get().findViewById(R.id.bottom_bar_tab_count)).getText().toString();
    }

    @Test
    public void openSwitchCloseAndRestoreTabs() throws Exception {
        BrowserTestSupport.newProcess(server.baseUrl(), true);
        browser = BrowserTestSupport.launch(null, false);
        open(A);
        assertEquals(Arrays.asList(A, "×", "新建窗口"), overview());

        // A new tab opens on the home page; the overview lists both
        tap("新建窗口", 0);
        assertEquals(null, page());
        assertEquals("2", tabCount());
        open(B);
        assertEquals(Arrays.asList(A, "×", B, "×", "新建窗口"), overview());

        // Switching to the first tab; a third tab, closed again: the one before it takes over
        tap(A, 0);
        assertEquals(A, page());
        overview();
        tap("新建窗口", 0);
        assertEquals(Arrays.asList(A, "×", B, "×", "主页", "×", "新建窗口"), overview());
        tap("×", 2);
        assertEquals(Arrays.asList(A, "×", B, "×", "新建窗口"), shown());
        assertEquals(B, page());
        assertEquals("2", tabCount());
        tap(B, 0);

        // After a restart both come back, the current one in front; the other loads when picked
        browser.pause().stop().saveInstanceState(new Bundle()).destroy();
        browser = BrowserTestSupport.launch(null, false);
        assertEquals(B, page());
        assertEquals(Arrays.asList(A, "×", B, "×", "新建窗口"), overview());
        tap(A, 0);
        assertEquals(A, page());

        // At most 20 tabs: 18 more fill them up, the next is refused
        for (int i = 0; i < 19; i++) {
            overview();
            tap("新建窗口", 0);
        }
        assertEquals("20", tabCount());
        assertEquals("最多只能打开20个窗口", ShadowToast.getTextOfLatestToast());
    }
}
