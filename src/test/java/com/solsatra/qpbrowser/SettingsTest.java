/*
 * Tests the settings screens, each built as its own Robolectric activity. A @Before hook puts a
 * new RecordDbHelper into the DatabaseManager singleton through reflection, so each test works on
 * a fresh record database. Tests click through the screens and check both the views and the values
 * stored in PreferenceStore or the database. The first test follows every settings row to the
 * screen it starts. The others cover orientation and user agent, user scripts, the clear-data
 * screen with its tick boxes, and a history clear that follows an earlier clear.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.qpbrowser.callback.NavigationListener;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.entity.UrlEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The settings the menu's settings entry opens, and each of its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, which is also the context PreferenceStore reads and writes
     * through.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void records() throws Exception {
        AppConstants.appInitialized = true;
        // A fresh record database for this test, as the splash inits it
        DatabaseManager.getInstance().close();
        // The private helper field is set by reflection to a new RecordDbHelper on the test's
        // context.
        Field helper = DatabaseManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(DatabaseManager.getInstance(), new RecordDbHelper(context));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Built with an explicit component intent, then taken through setup: create, start, resume
        // and visible.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void eachRowOpensItsScreen() {
        // as BrowserMenuDialog starts it
        Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("currentUrl", "")).setup().get();
        // rows and screens are parallel: row i must start screen i, so both lists must keep the
        // same length and order.
        int[] rows = {R.id.setting_ori, R.id.setting_ua, R.id.setting_script, R.id.setting_clear_cache,
                R.id.setting_shield_ad, R.id.setting_download_position, R.id.setting_default};
        List<Class<?>> screens = Arrays.asList(OriActivity.class, UAActivity.class, SetupScriptActivity.class,
                ClearCacheActivity.class, SheildAdActivity.class, DownloadPositionActivity.class, SetDefaultActivity.class);
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop step sees only what its own
            // click started.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens.get(i).asSubclass(Activity.class), next).setup().get();
            if (screens.get(i) == DownloadPositionActivity.class) {
                // no card found: only the phone's storage, which is ticked and handed back
                assertEquals(View.GONE, screen.findViewById(R.id.dpa_extnl_stor).getVisibility());
                screen.findViewById(R.id.dpa_internal_stor).performClick();
                // backLay hands the choice back; phone storage comes back as type 2, and 0 is the
                // default when the extra is missing.
                screen.findViewById(R.id.backLay).performClick();
                assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("type", 0));
            } else if (screens.get(i) == SheildAdActivity.class) {
                WebView page = screen.findViewById(R.id.sheild_ad_cancel_web);
                assertEquals("http://portal.example/image/shield_ad_cancel.html", shadowOf(page).getLastLoadedUrl());
            } else if (screens.get(i) == SetDefaultActivity.class) {
                screen.findViewById(R.id.set_default_button).performClick();
                // The set-default button opens the system's default apps settings.
                assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
            }
        }
    }

    @Test
    public void orientationAndUserAgentAreKept() {
        OriActivity ori = open(OriActivity.class);
        ori.findViewById(R.id.rel_ori_heng).performClick();
        // The choice applies to this activity at once and is stored as orientation status 2.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ori.getRequestedOrientation());
        assertEquals(2, PreferenceStore.getOrientationStatus(context));
        // the next screen opened shows the kept choice
        OriActivity again = open(OriActivity.class);
        // A second instance reads the stored status, so only iv_heng shows.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_heng).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_sensor).getVisibility());

        UAActivity ua = open(UAActivity.class);
        // The day entry is checked at first.
        assertEquals(View.VISIBLE, ua.findViewById(R.id.dayCheck).getVisibility());
        ua.findViewById(R.id.nightLayout).performClick();
        // nightLayout stores user-agent status 2, and a newly opened screen shows nightCheck.
        assertEquals(2, PreferenceStore.getUaStatus(context));
        assertEquals(View.VISIBLE, open(UAActivity.class).findViewById(R.id.nightCheck).getVisibility());
    }

    @Test
    public void scriptsAreAddedListedAndSwitched() throws Exception {
        SetupScriptActivity scripts = open(SetupScriptActivity.class);
        // The empty view shows once the asynchronous script load finds none in the fresh database.
        waitFor(() -> scripts.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        scripts.findViewById(R.id.add_btn).performClick();
        ((EditText) scripts.findViewById(R.id.script_name_input)).setText("dark");
        ((EditText) scripts.findViewById(R.id.script_url_input)).setText("news.example");
        ((EditText) scripts.findViewById(R.id.script_content_input)).setText("document.body.style.background='#000'");
        scripts.findViewById(R.id.save_btn).performClick();

        RecyclerView list = scripts.findViewById(R.id.script_list);
        // The list fills asynchronously after saving, so its single row is waited on.
        waitFor(() -> list.getChildCount() == 1 && list.isShown());
        assertEquals("dark", ((TextView) list.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        assertEquals("news.example", ((TextView) list.getChildAt(0).findViewById(R.id.domainView)).getText().toString());
        HistoryDao dao = new HistoryDao(DatabaseManager.getInstance().getDatabase(), context);
        // A new script is stored with switch type 1, and each switch click flips it between 1 and
        // 2 in the database.
        assertEquals(1, dao.getScripts().get(0).getSwitchtype());
        // the switch turns it off, and on again
        list.getChildAt(0).findViewById(R.id.switchIcon).performClick();
        assertEquals(2, dao.getScripts().get(0).getSwitchtype());
        list.getChildAt(0).findViewById(R.id.switchIcon).performClick();
        assertEquals(1, dao.getScripts().get(0).getSwitchtype());
    }

    @Test
    public void theCheckedKindsAreCleared() throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        UrlEntity visit = new UrlEntity();
        visit.setTimestamp(1);
        visit.setUrl("http://page.example/");
        // Type 1 is the kind the clear removes from the url table, as the count below checks.
        visit.setType(1);
        new HistoryDao(db, context).saveHistory(visit, false);
        File cached = new File(context.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        PreferenceStore.saveDomainLoginInfo(context, "a.example", Collections.singletonMap("user", "x"));

        // the open browser clears what its web views keep
        List<String> browser = new ArrayList<>();
        // Records which web view clears the screen asks for; the listener's other methods keep
        // their default bodies.
        BrowserCallbacks.getInstance().setNavigationListener(new NavigationListener() {
            @Override public void clearWebViewCache() { browser.add("cache"); }
            @Override public void clearFormData() { browser.add("form"); }
        });

        // web data and history are ticked at first; the fourth box (saved logins) is not
        ActivityController<ClearCacheActivity> controller = Robolectric.buildActivity(ClearCacheActivity.class).setup();
        ClearCacheActivity clear = controller.get();
        assertEquals(1, BrowserTestSupport.views(clear.getWindow().getDecorView(), "退出时提示").size());   // on: back asks
        // The first clear uses the initial ticks: the cache file, type-1 history and the web cache
        // go, while the login and form data stay.
        clear.findViewById(R.id.clear_button).performClick();
        assertFalse(cached.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "url", "type = 1"));
        assertEquals(1, PreferenceStore.getAllDomainLoginInfo(context).size());
        assertEquals(List.of("cache"), browser);

        // Each click flips one tick, turning 1,1,0,0 into 0,0,1,1, so the next clear removes form
        // data and logins but not the web cache.
        for (int row : new int[]{R.id.rl_web_data, R.id.rl_history_data, R.id.rl_from_data, R.id.rl_cache_data}) {
            clear.findViewById(row).performClick();
        }
        clear.findViewById(R.id.clear_button).performClick();
        assertTrue(PreferenceStore.getAllDomainLoginInfo(context).isEmpty());
        assertEquals(List.of("cache", "form"), browser);
        // Unhooks the recording listener from the singleton so it doesn't outlive this test.
        BrowserCallbacks.getInstance().setNavigationListener(null);
        // the ticks are kept for the next time
        controller.pause();
        // The ticks are read back after pause, the point at which the screen stores them.
        assertEquals("0,0,1,1", PreferenceStore.getClearCacheType(context));
    }

    @Test
    public void historyVisitedBetweenTwoClearsIsClearedToo() throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();   // the records as the browser keeps them open
        ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        // The first clear runs on an empty history; the visit is added afterwards while the same
        // screen stays open.
        clear.findViewById(R.id.clear_button).performClick();
        UrlEntity visit = new UrlEntity();
        visit.setTimestamp(2);
        visit.setUrl("http://page.example/b");
        visit.setType(1);
        new HistoryDao(db, context).saveHistory(visit, false);
        clear.findViewById(R.id.clear_button).performClick();
        // The second clear must also remove the later visit, leaving no type-1 rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "url", "type = 1"));
    }
}
