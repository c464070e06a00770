/*
 * Tests the novel reading mode. A hot-update list in the app's files dir names the site, and
 * onPageFinished then evaluates a script that calls toApp.onChapter; the test plays that script's
 * part by invoking the bridge method through reflection. Chapters appear as child views of the
 * reader's content layout. Scrolling to the bottom makes the tab load the next chapter's URL, and
 * the next call appends it. Font, spacing and theme changes are then checked on every page,
 * followed by the bookmark in the book database and the exit through FictionConfig.windowMode.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.favorite.FictionReadFragment;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.db.BookDao;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadingModeTest {

    /**
     * Book directory URL; chapter n is n.html under it.
     */
    private static final String BOOK = "https://novel.example/book/12/";

    /** Chapter n of the book as the page's transcoding script hands it to the app ("toApp"). */
    private static void pageHandsChapter(Tab tab, int n) throws Exception {
        StringBuilder text = new StringBuilder();
        // Each chapter is 80 HTML paragraphs whose text carries the chapter and paragraph numbers.
        for (int i = 0; i < 80; i++) text.append("<p>第").append(n).append("章 第").append(i).append("段。</p>");
        // The shadow exposes whatever object the tab registered under the toApp name.
        Object bridge = shadowOf(tab.getWebView()).getJavascriptInterface("toApp");
        // onChapter is looked up on the bridge's runtime class with four string parameters, passed
        // below as title, HTML content, next chapter URL and book URL.
        Method onChapter = bridge.getClass().getMethod("onChapter", String.class, String.class, String.class, String.class);
        // A public method on a non-public class still needs setAccessible before reflection may
        // invoke it.
        onChapter.setAccessible(true);
        onChapter.invoke(bridge, "第" + n + "章", text.toString(), BOOK + (n + 1) + ".html", BOOK);
    }

    @Test
    public void novelPageReadsOnWithSettingsBookshelfAndExit() throws Exception {
        StubServer server = StubServer.start();
        try {
            BrowserTestSupport.newProcess(server.baseUrl(), true);
            BrowserTestSupport.setUpAsSplash(true);
            BrowserActivity browser = BrowserTestSupport.startBrowser(new Intent().putExtra("url", BOOK + "1.html"));
            BrowserController2 controller = BrowserTestSupport.controller(browser);
            Tab tab = controller.getCurrentTab();
            FictionReadFragment reader = controller.getSettingsStore();
            View root = reader.getView();

            // the hot update lists the novel site: its page is transcoded and the reader opens on it
            File list = new File(browser.getFilesDir(), "hot/autotranscode.txt");
            // The hot folder may not exist yet in a fresh process.
            list.getParentFile().mkdirs();
            Files.write(list.toPath(), "[\"novel.example\"]".getBytes());
            // Calling onPageFinished directly runs the page-finished handling against the list
            // just written.
            shadowOf(tab.getWebView()).getWebViewClient().onPageFinished(tab.getWebView(), BOOK + "1.html");
            assertTrue(shadowOf(tab.getWebView()).getLastEvaluatedJavascript().contains("toApp.onChapter("));
            pageHandsChapter(tab, 1);
            BrowserTestSupport.idle(30);
            LinearLayout pages = root.findViewById(R.id.reader_fiction_content_layout);
            assertEquals(View.VISIBLE, root.findViewById(R.id.reader_content_layout2).getVisibility());
            // The reader layout replaces the page frame.
            assertEquals(View.GONE, root.findViewById(R.id.fragment_reader_fl).getVisibility());
            assertEquals(1, pages.getChildCount());
            // The last load is still chapter 1, so opening the reader loaded nothing new.
            assertEquals(BOOK + "1.html", shadowOf(tab.getWebView()).getLastLoadedUrl());

            // scrolled to the end, the reader asks the tab for the next chapter and appends it
            ScrollView scroller = root.findViewById(R.id.reader_content_scroller);
            // Scrolling by the content's measured height reaches the bottom, since the scroller
            // clamps any overshoot.
            scroller.scrollTo(0, pages.getMeasuredHeight());
            BrowserTestSupport.idle(5);
            // The reader's request shows up as a load of the next-chapter URL the first call
            // passed.
            assertEquals(BOOK + "2.html", shadowOf(tab.getWebView()).getLastLoadedUrl());
            pageHandsChapter(tab, 2);
            BrowserTestSupport.idle(5);
            assertEquals(2, pages.getChildCount());

            // font size, line spacing and theme reach every page
            root.findViewById(R.id.btn_newse_15_bjj).performClick();
            root.findViewById(R.id.rl_newse_updata_fiction).performClick();
            root.findViewById(R.id.rl_n_theme2).performClick();
            for (int i = 0; i < 2; i++) {
                TextView title = pages.getChildAt(i).findViewById(R.id.tv_fiction_item_title);
                TextView text = pages.getChildAt(i).findViewById(R.id.tv_fiction_item_content);
                // getTextSize is in pixels, so dividing by scaledDensity compares it in sp.
                assertEquals(26f, title.getTextSize() / browser.getResources().getDisplayMetrics().scaledDensity, 0.01f);
                assertEquals("one step from the default 1.4", 1.6f, text.getLineSpacingMultiplier(), 0.01f);
                assertEquals(browser.getColor(R.color.fiction_frame_tx2), text.getCurrentTextColor());
            }

            // the bookshelf keeps the book (its guide was seen on an earlier visit)
            FictionConfig.setEndGui(browser, 1);
            root.findViewById(R.id.bookmark_button).performClick();
            assertEquals("已成功添加书签", ShadowToast.getTextOfLatestToast());
            // The DAO reads the database the reader wrote, keyed by the book URL.
            assertTrue(new BookDao(BookDatabaseHelper.getInstance(browser).openDatabase(), browser).isBookmarked(BOOK));

            // the reader's exit (a book on the shelf needs no question) shows the page again
            root.findViewById(R.id.menu_button).performClick();
            BrowserTestSupport.idle(5);
            assertFalse(FictionConfig.windowMode);
            assertEquals(View.GONE, root.findViewById(R.id.reader_content_layout2).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_reader_fl).getVisibility());
            // Leaving the reader removes the chapter views.
            assertEquals(0, pages.getChildCount());
        } finally {
            server.stop();
        }
    }
}


