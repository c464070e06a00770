/*
 * Checks HistoryDao against a real SQLite database from RecordDbHelper. It covers bookmarks,
 * history, shortcuts, labels, sites, suggestions and scripts, then the two database managers and
 * VideoHistoryDao. Rows are identified by their timestamps, compared in list order through
 * timestamps(). Bookmark sync is read as two pending lists, uploads and deletes, which
 * clearPendingSync empties.
 */
package com.solsatra.qpbrowser.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.ScriptEntity;
import com.solsatra.qpbrowser.webViewVideo.VideoHistoryDao;
import com.solsatra.qpbrowser.webViewVideo.WebVideBean;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.solsatra.qpbrowser.webViewVideo.storage.ConfigurationHelper;
import com.tormetra.publiccode.entity.UrlEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new instance per test method gives each test a fresh helper and DAO over the Robolectric
     * application's database.
     */
    private final HistoryDao dao = new HistoryDao(new RecordDbHelper(context).getWritableDatabase(), context);

    private static UrlEntity bookmark(long timestamp, String title, int filetype, long parent, long orderby) {
        UrlEntity e = new UrlEntity();
        e.setTimestamp(timestamp);
        e.setTitle(title);
        e.setUrl("http://" + title + ".example/");
        e.setType(2);
        e.setFiletype(filetype);
        e.setParentfileid(parent);
        e.setOrderby(orderby);
        return e;
    }

    @Test
    public void bookmarksKeepFolderOrderAndSyncState() {
        // Saved through saveBookmark with true, this row is left out of the pending uploads, which
        // list only the two inserted rows, 2 and 3.
        dao.saveBookmark(bookmark(1, "server", 0, 0, 10), true);
        dao.insert(bookmark(2, "folder", 1, 0, 5));
        dao.insert(bookmark(3, "child", 0, 0, 50));
        // Children of parent 0 come back as folder, child, server. That is not ascending orderby,
        // which would be 5, 10, 50.
        assertEquals(Arrays.asList(2L, 3L, 1L), timestamps(dao.getChildren(0)));
        assertEquals(Collections.singletonList(2L), timestamps(dao.getFolders()));
        assertArrayEquals(new long[]{2, 3}, dao.getPendingUploadTimestamps());

        // subList(1, 2) holds only the row with timestamp 3. Moving it to parent 2 places it under
        // the folder, whose timestamp is 2.
        dao.moveEntities(dao.getChildren(0).subList(1, 2), 2);
        assertEquals(Collections.singletonList(3L), timestamps(dao.getChildren(2)));
        // Deleting by parent id 2 removes the child, then deleting the folders removes the folder.
        // The pending deletes therefore read "3,2", in that order.
        dao.deleteByParentIds(Collections.singletonList(2L));
        dao.deleteEntities(dao.getFolders());
        assertEquals(Collections.singletonList(1L), timestamps(dao.getBookmarks()));
        assertEquals("3,2", dao.getPendingDeleteTimestamps());

        // After clearPendingSync both lists are empty, and the deletes come back as an empty
        // string rather than null.
        dao.clearPendingSync();
        assertEquals(0, dao.getPendingUploadTimestamps().length);
        assertEquals("", dao.getPendingDeleteTimestamps());
    }

    @Test
    public void historyKeepsTheNewestVisitOfAUrl() {
        UrlEntity visit = bookmark(1, "news", 0, 0, 0);
        visit.setType(1);
        // The second save reuses the same url with a newer timestamp, and the keyword "news" then
        // finds a single row with timestamp 2.
        dao.saveHistory(visit, false);
        visit.setTimestamp(2);
        dao.saveHistory(visit, false);
        assertEquals(Collections.singletonList(2L), timestamps(dao.queryUrlEntities("news")));
        dao.deleteByType(1);
        assertTrue(dao.queryUrlEntities("news").isEmpty());
        // Removing history by type leaves the pending bookmark deletes empty.
        assertEquals("", dao.getPendingDeleteTimestamps());
    }

    @Test
    public void shortcutsLabelsSitesAndScriptsReadBack() throws Exception {
        // as FavoriteGridAdapter hands a page in: title in originalUrl, icon in title, url in iconUrl
        PageInfoEntity page = new PageInfoEntity();
        page.setOriginalUrl("Example");
        page.setTitle("http://a.example/favicon.ico");
        page.setIconUrl("http://a.example/");
        // The page goes in with its fields shuffled, but each reads back in its own place: url,
        // title and icon.
        assertTrue(dao.addPage(page));
        PageInfoEntity read = dao.getAllPages().get(0);
        assertEquals("http://a.example/", read.getUrl());
        assertEquals("Example", read.getTitle());
        assertEquals("http://a.example/favicon.ico", read.getIconUrl());

        dao.saveLabel("Old", "t1", "http://l.example/", "c1", 0);
        // Both labels share a url, and saving the second leaves one row carrying the newer title.
        dao.saveLabel("New", "t2", "http://l.example/", "c1", 1);
        List<PageInfoEntity> labels = dao.queryAllLabels();
        assertEquals(1, labels.size());
        assertEquals("New", labels.get(0).getTitle());
        assertEquals("c1", labels.get(0).getCreateTime());

        // The sites are saved at position 1 with "260" in the last array. Both getSiteId and
        // getCount read 260, and querySites takes the position as a string.
        dao.saveSites(new JSONArray("[\"Site\"]"), new JSONArray("[\"http://s.example/\"]"), null, 1, new JSONArray("[\"260\"]"));
        assertEquals(260, dao.getSites().get(0).getSiteId());
        assertEquals(260, dao.querySites("1").get(0).getCount());
        // clearPosition(1) removes the site saved at that position, leaving getSites empty.
        dao.clearPosition(1);
        assertTrue(dao.getSites().isEmpty());

        dao.insertSuggestions(new JSONArray("[\"weather\"]"), new JSONArray("[\"http://w.example/\"]"));
        // The prefix "wea" is enough to find the "weather" suggestion and its url.
        assertEquals("http://w.example/", dao.querySearchEntities("wea").get(0).getUrl());

        ScriptEntity script = new ScriptEntity();
        script.setTitle("s");
        script.setSwitchtype(1);
        dao.insertScript(script);
        int id = dao.getScripts().get(0).getId();
        dao.updateSwitchType(2, id);
        assertEquals(2, dao.getScripts().get(0).getSwitchtype());
        // A script inserted without a download id reads back -1000.
        assertEquals(-1000, dao.getScripts().get(0).getDownloadid());
        dao.deleteScript(id);
        assertTrue(dao.getScripts().isEmpty());
    }

    @Test
    public void managersCountUsersAndVideoHistoryReadsBack() {
        // Calling getDatabase twice and closeDatabase once leaves the database open, so one close
        // does not end both uses.
        DatabaseManager.init(new RecordDbHelper(context));
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase database = manager.getDatabase();
        manager.getDatabase();
        manager.closeDatabase();
        assertTrue(database.isOpen());
        manager.close();

        VideoDbManager.init(new ConfigurationHelper(context));
        VideoHistoryDao videos = new VideoHistoryDao(VideoDbManager.getInstance().getDatabase(), context);
        // A page with no saved record yields null.
        assertNull(videos.getReplayUrl("http://p.example/"));
        WebVideBean bean = new WebVideBean();
        bean.setPageUrl("http://p.example/");
        bean.setVideoUrl("http://v.example/a.mp4");
        bean.setPlayTime(4200);
        videos.saveRecord(bean);
        assertEquals("http://v.example/a.mp4", videos.getReplayUrl("http://p.example/"));
        assertEquals(4200, videos.getPlayTime("http://p.example/"));
    }

    /**
     * Copies the timestamps in order into a list, so an order-sensitive equals against
     * Arrays.asList works.
     */
    private static List<Long> timestamps(List<UrlEntity> entities) {
        Long[] out = new Long[entities.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = entities.get(i).getTimestamp();
        }
        return Arrays.asList(out);
    }
}
