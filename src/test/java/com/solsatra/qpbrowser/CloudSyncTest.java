/*
 * Tests bookmark sync and the remote config fetch against a StubServer, in a process reset to the
 * state the splash leaves. setUp starts the server first so that newProcess can point the app at
 * its base URL, then opens the databases through setUpAsSplash, whose HistoryDao the tests
 * inspect. The sync test checks both directions: the server's bookmark arrives locally, a local
 * bookmark not yet uploaded goes up, and a later local deletion goes up as a delete timestamp. The
 * config test serves a config answer together with a zip, then checks the home sites, the labels
 * and the unpacked script.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.utils.AppConfigUtils;
import com.solsatra.qpbrowser.utils.BookmarkSync;
import com.solsatra.qpbrowser.utils.CleanupUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StubServer;

/** Bookmark sync with the app's server, and the remote config with its hot-update zip. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HistoryDao dao;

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
    public void signedInBookmarksSyncBothWays() throws Exception {
        // A signed-in user (login type 1, user id 42), as the splash's sync expects.
        PreferenceStore.setUserLoginType(app, 1);
        ConfigPrefs.setNameUserId(app, "42");
        // Timestamp 111 also serves as the bookmark's order.
        dao.insert(bookmark(111, "本地 书签", "https://local.example/?q=a,b"));   // not yet uploaded

        // As the splash starts it for a signed-in user: the server's bookmark comes down, ours goes up
        BookmarkSync.getInstance().requestSync(1, null, null, 0);
        // Polls until no timestamps wait for upload, meaning the local bookmark has been sent.
        waitFor(() -> dao.getPendingUploadTimestamps().length == 0);
        UrlEntity cloud = dao.getBookmarks().get(0);
        assertEquals(1700000000001L, cloud.getTimestamp());
        assertEquals("云端书签", cloud.getTitle());
        assertEquals("https://cloud.example/a,b", cloud.getUrl());
        assertEquals(2, dao.getBookmarks().size());
        StubServer.Recorded upload = uploads().get(0);
        // Upload fields are lists with a comma after each item: one bookmark gives "111,". A comma
        // inside a URL is sent as ^, so "q=a,b" goes up as "q=a^b", and the title is UTF-8
        // URL-encoded with + for the space.
        assertEquals("111,", upload.param("timestamp"));
        assertEquals("https://local.example/?q=a^b,", upload.param("url"));
        assertEquals("%E6%9C%AC%E5%9C%B0+%E4%B9%A6%E7%AD%BE,", upload.param("title"));

        // Deleted here, then 同步 on the bookmark page: the deletion reaches the server
        dao.deleteEntities(Collections.singletonList(cloud));
        // The bookmark screen's sync button sends the pending deletion; the test waits until no
        // deletions remain pending.
        Activity screen = Robolectric.buildActivity(BookmarkHistoryActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.btn_sync_history).performClick();
        waitFor(() -> dao.getPendingDeleteTimestamps().isEmpty());
        assertEquals("收藏网址已同步", ShadowToast.getTextOfLatestToast());
        List<StubServer.Recorded> uploads = uploads();
        // The cloud bookmark's timestamp reaches the server as deltimestamp in the last upload.
        assertEquals("1700000000001", uploads.get(uploads.size() - 1).param("deltimestamp"));
    }

    /** The uploads (type 24) the server took: it answers only correctly signed requests. */
    private List<StubServer.Recorded> uploads() {
        List<StubServer.Recorded> out = new ArrayList<>();
        // Keeps only the type 24 requests made to /AppSettings.ashx; the config fetch uses
        // /websites/AppSettings.ashx instead.
        for (StubServer.Recorded r : server.requests("/AppSettings.ashx")) if ("24".equals(r.param("type"))) out.add(r);
        return out;
    }

    @Test
    public void remoteConfigFillsTheHomeGridAndUnpacksTheHotUpdate() throws Exception {
        // Builds a zip in memory holding one entry, home/e.js, and serves it as hwz.zip.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("home/e.js"));
            out.write("/* hot e.js */".getBytes("UTF-8"));
        }
        server.putFile("hwz.zip", zip.toByteArray());
        // The server's type 2 answer: position1data lists the home sites, position2data the
        // labels, timestamp 5 is the update time to keep, and url points at the zip.
        server.setData("appsettings.2", "{\"bigimgsp\":\"https://shop.example/^https://mall.example/^https://game.example/\","
                + "\"position1data\":{\"title\":[\"站点一\",\"站点二\"],\"url\":[\"https://one.example/\",\"https://two.example/\"],"
                + "\"siteid\":[7,8],\"version\":[\"3\"]},"
                + "\"position2data\":{\"title\":[\"标签\"],\"url\":[\"https://label.example/\"],\"img\":[\"\"],\"key\":[\"k\"],"
                + "\"siteid\":[\"9\"],\"version\":[\"4\"]},"
                + "\"timestamp\":\"5\",\"url\":\"" + server.baseUrl() + "/files/hwz.zip\"}");

        AppConfigUtils.fetchRemoteConfig(app);   // as the splash does
        // The fetch does not finish within the call, so the test polls until update time 5 is
        // stored.
        waitFor(() -> app.getSharedPreferences("config", 0).getLong("updatetime", 0) == 5);
        StubServer.Recorded asked = server.requests("/websites/AppSettings.ashx").get(0);
        assertEquals("2", asked.param("type"));
        assertEquals(app.getPackageName(), asked.param("PackageName"));
        // A first fetch, with no update time stored yet, asks with timestamp 0.
        assertEquals("0", asked.param("timestamp"));

        List<String> sites = new ArrayList<>();
        for (PageInfoEntity site : dao.getSites()) sites.add(site.getTitle());
        // The two position1data titles become the home sites, in the same order.
        assertEquals(List.of("站点一", "站点二"), sites);
        // The label is written later than the sites, so the test waits for it.
        waitFor(() -> dao.queryAllLabels().size() == 1);
        assertEquals("标签", dao.queryAllLabels().get(0).getTitle());
        // The zip entry is unpacked under the app's files directory, and getEScript returns its
        // contents.
        assertTrue(new File(app.getFilesDir(), "home/e.js").exists());
        assertEquals("/* hot e.js */", CleanupUtils.getInstance(app).getEScript());
    }

    /**
     * A bookmark is type 2, and its timestamp also gives its order.
     */
    private static UrlEntity bookmark(long timestamp, String title, String url) {
        UrlEntity e = new UrlEntity();
        e.setTimestamp(timestamp);
        e.setTitle(title);
        e.setUrl(url);
        e.setType(2);
        e.setOrderby(timestamp);
        return e;
    }
}
