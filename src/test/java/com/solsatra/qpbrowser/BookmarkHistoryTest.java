/*
 * Drives BookmarkHistoryActivity, AddFavoriteActivity and FolderDetailActivity under Robolectric
 * against a stub server. Each test seeds HistoryDao or the book database directly, then reads back
 * what the lists show and what the DAO holds. The lists load off the main thread, so the helpers
 * idle the looper and lay out each RecyclerView at a fixed 1080×1600 before reading rows, and they
 * find rows by the title text they display. Interactions go through real clicks, long-press
 * popups, the latest dialog and hand-built touch events. In setUp, the server must be started
 * before its base URL is handed to newProcess; setUpAsSplash returns the DAO the tests seed.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.favorite.CacheListFragment;
import com.solsatra.qpbrowser.favorite.FavoriteListFragment;
import com.solsatra.qpbrowser.favorite.FavoriteListFragment2;
import com.solsatra.qpbrowser.favorite.RecordListFragment;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookDao;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

/** Bookmarks, folders and history as the browser's menu opens them (BookmarkHistoryActivity). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    /**
     * Application context used for preference writes and for opening the book database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HistoryDao dao;
    /**
     * Kept so a test can pause and resume the screen after an edit; each open() call replaces it.
     */
    private ActivityController<BookmarkHistoryActivity> screenController;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BrowserTestSupport.newProcess(server.baseUrl(), false);
        dao = BrowserTestSupport.setUpAsSplash(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPageAddedAsBookmarkOpensInTheBrowser() throws Exception {
        // As the browser's add-bookmark entry starts it for the current page
        Activity add = Robolectric.buildActivity(AddFavoriteActivity.class, new Intent()
                .putExtra("collecttype", 2).putExtra("title", "Example").putExtra("url", "example.com/a")
                .putExtra("parentfileid", 0).putExtra("createfoldername", "收藏")).setup().get();
        // Saving with these extras stores a root-level bookmark (parentfileid 0) and finishes with
        // RESULT_OK.
        add.findViewById(R.id.add_favorite_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Position 0 opens the page holding RecordListFragment, the bookmarks list.
        Activity screen = open(0);
        RecordListFragment bookmarks = page(screen, RecordListFragment.class);
        assertEquals(List.of("Example"), titles(bookmarks));

        // Long-press → 编辑 opens the same screen on the bookmark; the list shows the new name
        longPress(bookmarks, "Example").getContentView().findViewById(R.id.tv_edit_favorite_name).performClick();
        // The 编辑 entry starts AddFavoriteActivity with an intent for the existing bookmark;
        // building that activity from the captured intent edits it rather than adding a new one.
        Activity edit = Robolectric.buildActivity(AddFavoriteActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.add_favorite_title)).setText("Renamed");
        edit.findViewById(R.id.add_favorite_save).performClick();
        screenController.pause().resume();   // back from the edit screen
        assertEquals(List.of("Renamed"), titles(bookmarks));
        row(bookmarks, "Renamed").findViewById(R.id.fragment_favorite_list_ll).performClick();
        // BrowserController2 loads "result" of result code 90 (request 0) in the current tab
        assertTrue(screen.isFinishing());
        assertEquals(90, shadowOf(screen).getResultCode());
        assertEquals("http://example.com/a", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void foldersAreCreatedRenamedFilledAndDeleted() throws Exception {
        // One plain link (filetype 0) at the root; its timestamp also becomes its sort value.
        dao.insert(bookmark(100, "Example", 0, 0));
        Activity screen = open(0);
        RecordListFragment bookmarks = page(screen, RecordListFragment.class);

        // 新建 → 添加收藏: the name dialog makes a folder, listed before the bookmarks
        bookmarks.getView().findViewById(R.id.btn_more_history).performClick();
        // The latest dialog is the one btn_more_history just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_favorite).performClick();
        saveName("Work");
        assertEquals(List.of("Work", "Example"), titles(bookmarks));

        // Long-press → 编辑 renames it in place
        longPress(bookmarks, "Work").getContentView().findViewById(R.id.tv_edit_favorite_name).performClick();
        saveName("Jobs");
        assertEquals(List.of("Jobs", "Example"), titles(bookmarks));

        // 编辑 → check the bookmark → 移动 → the folder: the bookmark goes into it
        bookmarks.getView().findViewById(R.id.btn_edit_favorite).performClick();
        // Lets the list redraw in edit mode so each row's checkbox exists before it is clicked.
        BrowserTestSupport.idle(10);
        row(bookmarks, "Example").findViewById(R.id.fragment_bookmark_item_cb).performClick();
        bookmarks.getView().findViewById(R.id.btn_move).performClick();
        // The move dialog lists folders in its own RecyclerView, which has no rows until laid out;
        // its first row is the only folder, Jobs.
        ViewGroup folders = ShadowDialog.getLatestDialog().findViewById(R.id.mhrv_content);
        CoreTestSupport.layout(folders, 1080, 1600);
        folders.getChildAt(0).findViewById(R.id.url_text_id).performClick();
        BrowserTestSupport.idle(10);
        // The moved bookmark leaves the root list, so only the folder remains.
        assertEquals(List.of("Jobs"), titles(bookmarks));
        // Ends the editing state before the folder row is tapped to open it.
        bookmarks.getView().findViewById(R.id.btn_cancle).performClick();

        // A tap on the folder opens its page, which lists the bookmark and opens it in the browser
        row(bookmarks, "Jobs").findViewById(R.id.fragment_favorite_list_ll).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FolderDetailActivity.class.getName(), started.getComponent().getClassName());
        FolderDetailActivity folder = Robolectric.buildActivity(FolderDetailActivity.class, started).setup().get();
        assertEquals("Jobs", ((TextView) folder.findViewById(R.id.title_title_tv)).getText().toString());
        ViewGroup list = folder.findViewById(R.id.fav_recyclerview);
        // The folder page's list also needs a layout pass; its single row is the moved bookmark.
        CoreTestSupport.layout(list, 1080, 1600);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Intent browser = shadowOf(folder).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://example.com/a", browser.getStringExtra("url"));

        // Long-press → 删除 and confirm: the folder goes with what it holds
        longPress(bookmarks, "Jobs").getContentView().findViewById(R.id.tv_delect_favorite).performClick();
        // Confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.public_content_ts_queding).performClick();
        BrowserTestSupport.idle(10);
        assertEquals(List.of(), titles(bookmarks));
        // No bookmark survives anywhere, so the folder's contents were deleted, not moved back to
        // the root.
        assertEquals(0, dao.getBookmarks().size());

        // Signed in, a folder made with 新建 goes up (type 24) when 同步 has brought the server's down
        PreferenceStore.setUserLoginType(app, 1);
        ConfigPrefs.setNameUserId(app, "42");
        bookmarks.getView().findViewById(R.id.btn_more_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_favorite).performClick();
        saveName("New");
        // The sync button belongs to the activity, not the fragment.
        screen.findViewById(R.id.btn_sync_history).performClick();
        // Polls because the upload runs in the background. The new folder goes up with type 24,
        // and its name in the title parameter is followed by a comma.
        CoreTestSupport.waitFor(() -> server.requests("/AppSettings.ashx").stream()
                .anyMatch(r -> "24".equals(r.param("type")) && "New,".equals(r.param("title"))));
    }

    @Test
    public void aBookmarkDraggedByItsHandleKeepsItsNewPlace() throws Exception {
        // Sort values follow timestamps (300, 200, 100), so the list shows A, B, C: a higher value
        // sorts higher.
        dao.insert(bookmark(300, "A", 0, 0));
        dao.insert(bookmark(200, "B", 0, 0));
        dao.insert(bookmark(100, "C", 0, 0));
        RecordListFragment bookmarks = page(open(0), RecordListFragment.class);
        // Edit mode shows the drag handles that dragByHandle presses.
        bookmarks.getView().findViewById(R.id.btn_edit_favorite).performClick();
        assertEquals(List.of("A", "B", "C"), titles(bookmarks));

        // Press A's handle and move the finger below C, then lift it
        dragByHandle(bookmarks, "A", 3);
        assertEquals(List.of("B", "C", "A"), titles(bookmarks));
        // The order is checked in the DAO as well, so the move was stored, not only drawn.
        assertEquals(List.of("B", "C", "A"), dao.getChildren(0).stream().map(UrlEntity::getTitle).collect(Collectors.toList()));
    }

    @Test
    public void aBookmarkDraggedUpWhereNoGapIsLeftLandsThere() throws Exception {
        // Neighbouring sort values leave no room between A and B: the rows are numbered anew
        String[] names = {"A", "B", "C", "D"};
        // Timestamps 4000…1000, but sort values 103, 102, 101, 100 are consecutive, so no integer
        // lies between A (103) and B (102). D can only land there if the rows are renumbered.
        for (int i = 0; i < names.length; i++) {
            UrlEntity e = bookmark(4000 - 1000 * i, names[i], 0, 0);
            e.setOrderby(103 - i);
            dao.insert(e);
        }
        RecordListFragment bookmarks = page(open(0), RecordListFragment.class);
        bookmarks.getView().findViewById(R.id.btn_edit_favorite).performClick();

        // Press D's handle and move the finger up two rows, between A and B
        dragByHandle(bookmarks, "D", -2.5f);
        // Checked only in the DAO, where the renumbered values decide the order.
        assertEquals(List.of("A", "D", "B", "C"), dao.getChildren(0).stream().map(UrlEntity::getTitle).collect(Collectors.toList()));
    }

    @Test
    public void historyListsVisitedPagesNewestFirstAndClears() throws Exception {
        // Two visits (type 1); Newer, with timestamp 200, is expected above Older, with 100.
        dao.saveHistory(visit(100, "Older"), true);
        dao.saveHistory(visit(200, "Newer"), true);
        // A bookmark that clearing history must leave alone.
        dao.insert(bookmark(300, "Kept", 0, 0));
        Activity screen = open(2);
        FavoriteListFragment2 history = page(screen, FavoriteListFragment2.class);
        assertEquals(List.of("Newer", "Older"), titles(history));

        // Opens the confirm dialog; its dialog_confirm_sure2 button clears the history.
        history.getView().findViewById(R.id.btn_add_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure2).performClick();
        BrowserTestSupport.idle(10);
        assertEquals(List.of(), titles(history));
        // An emptied history hides the list and shows the empty view.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, dao.queryUrlEntities("").size());
        // The bookmark remains after the clear.
        assertEquals(1, dao.getBookmarks().size());
    }

    @Test
    public void aBookSavedInReadingModeOpensFromTheBookshelf() throws Exception {
        UrlEntity book = new UrlEntity();
        book.setUrlKey("novel.example/1");
        book.setUrl("https://novel.example/1/2.html");
        book.setTitle("Chapter 2");
        // The book goes through BookDao into the book database, not HistoryDao; position 1 shows
        // it on the shelf.
        new BookDao(BookDatabaseHelper.getInstance(app).getDatabase(), app).addBookmark(book);
        ConfigPrefs.setFlagValue(app, "novel.example", 0);   // reading mode turned off for the host
        Activity screen = open(1);
        CacheListFragment shelf = page(screen, CacheListFragment.class);
        assertEquals(List.of("Chapter 2"), titles(shelf));
        row(shelf, "Chapter 2").findViewById(R.id.fragment_favorite_list_ll).performClick();
        assertEquals(90, shadowOf(screen).getResultCode());
        assertEquals("https://novel.example/1/2.html", shadowOf(screen).getResultIntent().getStringExtra("result"));
        // Opening the book from the shelf turns the host's flag back on.
        assertTrue(ConfigPrefs.isFlagEnabled(app, "novel.example"));
    }

    /**
     * Builds a type-2 bookmark row. Filetype 0 gets a link URL; any other filetype, as for a
     * folder, gets an empty one. The sort value is set equal to the timestamp, so seeded rows sort
     * by timestamp unless a test overrides it.
     */
    private static UrlEntity bookmark(long timestamp, String title, int filetype, long parent) {
        UrlEntity e = new UrlEntity();
        e.setTimestamp(timestamp);
        e.setTitle(title);
        e.setUrl(filetype == 0 ? "example.com/a" : "");
        e.setType(2);
        e.setFiletype(filetype);
        e.setParentfileid(parent);
        e.setOrderby(timestamp);
        return e;
    }

    private static UrlEntity visit(long timestamp, String title) {
        UrlEntity e = new UrlEntity();
        e.setTimestamp(timestamp);
        e.setTitle(title);
        e.setUrl("https://" + title.toLowerCase() + ".example/");
        e.setType(1);
        return e;
    }

    /**
     * setup() runs the activity through create, start and resume; the idle then lets the selected
     * page's list load.
     */
    private Activity open(int position) throws Exception {
        screenController = Robolectric.buildActivity(BookmarkHistoryActivity.class,
                new Intent().putExtra("position", position)).setup();
        BrowserTestSupport.idle(10);
        return screenController.get();
    }

    /**
     * Returns the first fragment of the given class among the activity's fragments, or fails the
     * test with an AssertionError if none is found.
     */
    private static <T> T page(Activity activity, Class<T> type) {
        for (Object f : ((BookmarkHistoryActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Fills and saves the latest dialog; the create-folder and rename dialogs both use these view
     * ids.
     */
    private void saveName(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_bookmark_input)).setText(name);
        dialog.findViewById(R.id.dialog_bookmark_btn_save).performClick();
        BrowserTestSupport.idle(10);
    }

    /**
     * A long press opens a popup window on the application; its content view holds the 编辑 and 删除
     * entries.
     */
    private static PopupWindow longPress(FavoriteListFragment list, String title) throws Exception {
        row(list, title).findViewById(R.id.fragment_favorite_list_ll).performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> titles(FavoriteListFragment list) throws Exception {
        BrowserTestSupport.idle(10);   // the lists load on a pool thread and show through the main looper
        // RecyclerView only creates its rows during layout, so the list is laid out at a fixed
        // size before it is read.
        CoreTestSupport.layout(list.recyclerView, 1080, 1600);
        List<String> out = new ArrayList<>();
        // A hidden list, such as an emptied history, reports no titles even if old children
        // remain.
        if (list.recyclerView.getVisibility() != View.VISIBLE) return out;
        // Only laid-out children are read, so rows below the 1600 px height would be missed.
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) out.add(title(list.recyclerView.getChildAt(i)));
        return out;
    }

    private static View row(FavoriteListFragment list, String title) throws Exception {
        // Called to idle and lay out the list before searching its rows.
        titles(list);
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            if (title.equals(title(list.recyclerView.getChildAt(i)))) return list.recyclerView.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static String title(View row) {
        String name = ((TextView) row.findViewById(R.id.fragment_bookmark_item_title)).getText().toString();
        // Bookmark rows show their name in fragment_bookmark_item_title; when that is empty, the
        // title is read from item_title instead.
        return name.isEmpty() ? ((TextView) row.findViewById(R.id.item_title)).getText().toString() : name;
    }

    /** Presses the row's drag handle, moves the finger a quarter row at a time to {@code rows} rows away, and lifts it there. */
    private static void dragByHandle(RecordListFragment bookmarks, String title, float rows) throws Exception {
        View handle = row(bookmarks, title).findViewById(R.id.fragment_bookmark_item_iv_drag_handle);
        int[] at = new int[2], list = new int[2];
        handle.getLocationInWindow(at);
        bookmarks.recyclerView.getLocationInWindow(list);
        // The touch events go to the RecyclerView, so the handle's centre is converted from window
        // coordinates to the list's own coordinates.
        float x = at[0] - list[0] + handle.getWidth() / 2f, y = at[1] - list[1] + handle.getHeight() / 2f;
        // The row height is measured on B, which both drag tests seed.
        int rowHeight = row(bookmarks, "B").getHeight();
        touch(bookmarks, MotionEvent.ACTION_DOWN, x, y);
        // Quarter-row steps: rows 3 gives 12 moves downward, and -2.5 gives 10 moves upward, each
        // rowHeight/4 from the last.
        int steps = Math.round(Math.abs(rows) * 4);
        for (int step = 1; step <= steps; step++) touch(bookmarks, MotionEvent.ACTION_MOVE, x, y + Math.signum(rows) * step * rowHeight / 4f);
        // Lifts at the exact target offset, y + rows × rowHeight, which can differ from the last
        // step because of rounding.
        touch(bookmarks, MotionEvent.ACTION_UP, x, y + rows * rowHeight);
        // Lets the drop run its pending main-looper work before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(FavoriteListFragment list, int action, float x, float y) {
        // A single-pointer event at the given list coordinates, with down time 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        list.recyclerView.dispatchTouchEvent(event);
        // MotionEvent.obtain draws from a shared pool, so the event is returned after dispatch.
        event.recycle();
        // Lets handler callbacks run and re-lays out the list, so the next event meets rows in
        // their moved positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        CoreTestSupport.layout(list.recyclerView, 1080, 1600);
    }
}
