/*
 * Robolectric tests for three parts of the novel reader: chapter pages styled from stored reader
 * settings, bookmark storage with the book-action report it triggers, and how two custom text
 * views draw indented paragraphs. Settings written through FictionConfig persist within a test, so
 * the first test stores them before it builds any page. The bookmark test starts a StubServer,
 * which tearDown stops, and nulls two singletons by reflection so they are rebuilt for this test.
 * The drawing test swaps in a hand-made Layout with fixed line starts.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.FictionContentReView;
import com.tormetra.publiccode.noveltranscode.db.BookDao;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.noveltranscode.view.JustifyTextView;
import com.tormetra.publiccode.util.BookActionReporter;
import com.tormetra.publiccode.view.MyTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NovelSupportTest {

    /**
     * A started Activity supplies the resources, preferences and database context for every view
     * and helper in these tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private StubServer server;

    @After
    public void tearDown() {
        // Only the bookmark test starts a server, so the field stays null in the others.
        if (server != null) server.stop();
    }

    /**
     * Divides the pixel text size by scaledDensity to get sp, so the assertions can compare
     * against the sp values the settings store.
     */
    private float sp(TextView view) {
        return view.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    /** A chapter page as the reader appends it, in the stored settings. */
    private FictionContentReView page(String url, String title, String text) {
        FictionContentReView page = new FictionContentReView(activity);
        page.setChapterInfo(url, title, text);
        // The size is read from the stored setting when the page is built, so a test must store
        // its settings before calling page().
        page.setTvViewSize(FictionConfig.getTvSeize(activity));
        page.changeLineSpacing(0, new ImageView(activity), false);
        page.updateTextColor(false, 0);
        return page;
    }

    @Test
    public void chaptersTakeTheChosenSizeSpacingAndTheme() {
        // Stored size 26, spacing index 2 and color type 3; the assertions below show that these
        // give a 26 sp title, a 17 sp url, 22 sp content and a 1.6 line multiplier.
        FictionConfig.setTvSeize(activity, 26);
        FictionConfig.setLineSpace(activity, 2);
        FictionConfig.setTextColorType(activity, 3);
        LinearLayout pages = new LinearLayout(activity);
        pages.addView(page("http://book.example/1.html", "第一章", "正文一"));
        FictionContentReView second = page("http://book.example/2.html", "第二章", "正文二");
        // A second call with the same URL adds to the page instead of replacing it: the content
        // becomes a newline, the first text, a newline and the new text.
        second.setChapterInfo("http://book.example/2.html", "第二章", "续文");
        pages.addView(second);

        TextView title = second.findViewById(R.id.tv_fiction_item_title);
        TextView url = second.findViewById(R.id.tv_fiction_item_url);
        TextView content = second.findViewById(R.id.tv_fiction_item_content);
        assertEquals("第二章", title.getText().toString());
        assertEquals("http://book.example/2.html", url.getText().toString());
        assertEquals("\n正文二\n续文", content.getText().toString());
        // The title takes the stored size, the url line is 9 sp smaller and the content 4 sp
        // smaller, as the 26/17/22 values show.
        assertEquals(26f, sp(title), 0.01f);
        assertEquals(17f, sp(url), 0.01f);
        assertEquals(22f, sp(content), 0.01f);
        assertEquals(1.6f, content.getLineSpacingMultiplier(), 0.001f);
        assertEquals(activity.getColor(R.color.fiction_frame_tx3), content.getCurrentTextColor());

        // Bigger text stops at 28 sp, and the size is kept for the next pages
        second.changeTextSize(0);
        // Two calls starting from 26 land on 28, and the content keeps its 4 sp gap at 24.
        second.changeTextSize(0);
        assertEquals(28f, sp(title), 0.01f);
        assertEquals(24f, sp(content), 0.01f);
        assertEquals(28f, FictionConfig.getTvSeize(activity), 0.01f);
        // The spacing button steps large -> small -> default
        second.changeLineSpacing(1, new ImageView(activity), false);
        // From index 2 (1.6), one step gives 1.2 and the next gives 1.4.
        assertEquals(1.2f, content.getLineSpacingMultiplier(), 0.001f);
        second.changeLineSpacing(1, new ImageView(activity), false);
        assertEquals(1.4f, content.getLineSpacingMultiplier(), 0.001f);
    }

    @Test
    public void aBookmarkedBookIsFoundAndItsActionSent() throws Exception {
        server = StubServer.start();
        CoreTestSupport.newProcess(activity, server.baseUrl());
        // Static singletons outlive a test; nulling them makes getInstance build fresh ones for
        // this activity and server.
        clearStatic(BookDatabaseHelper.class, "instance");
        clearStatic(BookActionReporter.class, "instance");
        BookDao books = new BookDao(BookDatabaseHelper.getInstance(activity).openDatabase(), activity);
        String key = "book.example/xiaoshuo/42";
        // The key is the book path without scheme or chapter page, and a fresh database holds no
        // bookmark for it.
        assertFalse(books.isBookmarked(key));
        UrlEntity entity = new UrlEntity();
        entity.setUrlKey(key);
        entity.setUrl("http://book.example/xiaoshuo/42/1.html");
        entity.setTitle("第一章");
        books.addBookmark(entity);
        assertTrue(books.isBookmarked(key));
        // findBookId returns an id for a bookmarked key and null for a key never bookmarked.
        String id = books.findBookId(key);
        assertNotNull(id);
        assertNull(books.findBookId("book.example/other"));
        // The reader saves a bookmarked book again on every page; it stays the same book
        entity.setUrl("http://book.example/xiaoshuo/42/2.html");
        books.addBookmark(entity);
        assertEquals(id, books.findBookId(key));

        // This key has no bookmark; the single-request check at the end shows that reporting it
        // sends nothing.
        BookActionReporter.getInstance(activity).reportBookAction("book.example/other");
        BookActionReporter.getInstance(activity).reportBookAction(key);
        // The stub has no answer for this stats path (404); the request is what counts
        CoreTestSupport.waitFor(() -> server.requests("/addbookaction").size() == 1);
        StubServer.Recorded sent = server.requests("/addbookaction").get(0);
        // actiontype must be the string "3", bookid the stored id, and deviceid non-empty.
        assertEquals("3", sent.param("actiontype"));
        assertEquals(id, sent.param("bookid"));
        assertFalse(sent.param("deviceid").isEmpty());
        // Exactly one request in total, so neither the setup nor the unbookmarked report reached
        // the server.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void anIndentedParagraphKeepsItsFirstCharacter() throws Exception {
        // Both paragraphs start with two spaces. The breaks below make three lines: [0,6) is the
        // two spaces and four characters, [6,11) is the rest of the first paragraph with its
        // newline, and [11,17) is the second paragraph.
        String text = "  天下大势分久必合\n  合久必分";
        for (TextView view : new TextView[] {new MyTextView(activity, null), new JustifyTextView(activity, null)}) {
            view.setText(text);
            // The width is fixed at 60 px to match the Layout built in breakLines.
            view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, 60, view.getMeasuredHeight());
            breakLines(view, 0, 6, 11, text.length());
            StringBuilder drawn = new StringBuilder();
            // The canvas records only the String overload of drawText. The pieces joined together
            // must equal the source text, so a character dropped or repeated after an indent fails
            // the test.
            view.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String piece, float x, float y, Paint paint) {
                    drawn.append(piece);
                }
            });
            // The view's class name labels the failure, which shows which of the two views broke.
            assertEquals(view.getClass().getSimpleName(), text, drawn.toString());
        }
    }

    /** The lines a phone's line breaker makes; Robolectric's legacy graphics break only at '\n'. */
    private static void breakLines(TextView view, int... starts) throws Exception {
        // Reads TextView's private mLayout by name, so a renamed field makes getDeclaredField
        // throw.
        Field layout = TextView.class.getDeclaredField("mLayout");
        layout.setAccessible(true);
        // Only the line starts vary: tops, descents, padding and ellipsis are all zero and the
        // direction is left-to-right, so drawing depends only on where each line begins. The line
        // count is one less than the number of starts because the last entry is the text end.
        layout.set(view, new Layout(view.getText(), view.getPaint(), 60, Layout.Alignment.ALIGN_NORMAL, 1f, 0f) {
            @Override public int getLineCount() { return starts.length - 1; }
            @Override public int getLineStart(int line) { return starts[line]; }
            @Override public int getLineTop(int line) { return 0; }
            @Override public int getLineDescent(int line) { return 0; }
            @Override public int getParagraphDirection(int line) { return DIR_LEFT_TO_RIGHT; }
            @Override public boolean getLineContainsTab(int line) { return false; }
            @Override public Directions getLineDirections(int line) { return null; }
            @Override public int getTopPadding() { return 0; }
            @Override public int getBottomPadding() { return 0; }
            @Override public int getEllipsisStart(int line) { return 0; }
            @Override public int getEllipsisCount(int line) { return 0; }
        });
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // The null receiver in set works only because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
