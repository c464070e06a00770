/*
 * Robolectric runs of the home-shortcut editor, each with its own stub server that is stopped at
 * the end. The first seeds three sites and a chosen city, checks the weather request's parameters
 * and the banner, then deletes and drags cells. Leaving the screen saves the result to the
 * database. The second serves a weather answer with no date and expects no temperature. The third
 * opens the editor from a long press on the real home grid and feeds its result back to the
 * browser.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.CoreTestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The home-shortcut editor as a long press on the home grid opens it (EditActivity). */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Application context used to store the chosen city before the editor reads it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortcutsAreRemovedAndDraggedAndTheWeatherShows() throws Exception {
        StubServer server = StubServer.start();
        BrowserTestSupport.newProcess(server.baseUrl(), false);
        HistoryDao dao = BrowserTestSupport.setUpAsSplash(false);
        // Titles and URLs are paired by index: Alpha goes with a.example, Beta with b.example,
        // Gamma with c.example.
        dao.saveSites(new JSONArray(List.of("Alpha", "Beta", "Gamma")), new JSONArray(List.of("https://a.example/",
                "https://b.example/", "https://c.example/")), null, 1, null);   // the home grid's sites, as the server's config stores them
        // "海淀,北京" splits into area 海淀 and city 北京, which come back as the request's area and city
        // parameters.
        PreferenceStore.setCurrentChoiceCity(app, "海淀,北京");   // area,city as the city screen keeps it

        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        View banner = editor.findViewById(R.id.layout_weather);
        // The weather loads asynchronously; the banner becomes visible only once an answer is
        // shown.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The first request recorded on the settings path is the weather one, asked with type 19.
        StubServer.Recorded asked = server.requests("/AppSettings.ashx").get(0);
        assertEquals("19", asked.param("type"));
        assertEquals("北京", asked.param("city"));
        assertEquals("海淀", asked.param("area"));
        // The city view shows the area part of the choice, not the city.
        assertEquals("海淀", text(editor, R.id.city));
        assertEquals("多云", text(editor, R.id.weather_tv));
        assertEquals("18°", text(editor, R.id.temperature_tv));
        // The pollution text combines a grade word with the pm25 value 68 from the stub server's
        // answer.
        assertEquals("良68", text(editor, R.id.pollution_tv));

        GridView grid = editor.findViewById(R.id.edit_dragGridView);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(editor, grid));

        // The cell's delete mark, confirmed: gone from the grid and the database
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure2).performClick();
        assertEquals(List.of("Alpha", "Gamma"), titles(editor, grid));
        // The deletion is written to the database at once, not only when leaving the screen.
        assertEquals(2, dao.getSites().size());

        // Hold Gamma, drag it onto Alpha, let go; leaving the screen saves the order (result 200)
        View from = grid.getChildAt(1), to = grid.getChildAt(0);
        touch(grid, MotionEvent.ACTION_DOWN, from);
        // Advancing the clock past the long-press timeout by 100 ms starts the drag; without it,
        // the MOVE would be an ordinary scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, MotionEvent.ACTION_MOVE, to);
        touch(grid, MotionEvent.ACTION_UP, to);
        assertEquals(List.of("Gamma", "Alpha"), titles(editor, grid));
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(200, shadowOf(editor).getResultCode());
        List<String> saved = new ArrayList<>();
        for (PageInfoEntity page : dao.getSites()) saved.add(page.getTitle());
        assertEquals(List.of("Gamma", "Alpha"), saved);
        // The URL moves with its title, so the saved row holds Gamma's c.example.
        assertEquals("https://c.example/", dao.getSites().get(0).getUrl());
        server.stop();
    }

    @Test
    public void aWeatherAnswerWithoutItsDateShowsNoTemperature() throws Exception {
        StubServer server = StubServer.start();
        // weather_data carries only the weather, with no date entry, so no temperature can be
        // taken from it.
        server.setData("appsettings.19", "{\"status\":\"success\",\"results\":[{\"currentCity\":\"${place}\",\"pm25\":\"68\","
                + "\"weather_data\":[{\"weather\":\"多云\"}]}]}");
        BrowserTestSupport.newProcess(server.baseUrl(), false);
        BrowserTestSupport.setUpAsSplash(false);
        PreferenceStore.setCurrentChoiceCity(app, "海淀,北京");

        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        View banner = editor.findViewById(R.id.layout_weather);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("多云", text(editor, R.id.weather_tv));
        // The temperature stays empty rather than showing a stale or placeholder value.
        assertEquals("", text(editor, R.id.temperature_tv));
        server.stop();
    }

    @Test
    public void theEditorEditsTheHomeGridsDefaultCells() throws Exception {
        StubServer server = StubServer.start();
        ActivityController<BrowserActivity> browser = BrowserTestSupport.start(server, null, false);
        GridView home = browser.get().findViewById(R.id.gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < home.getCount(); i++) cells.add(((SiteEntry) home.getItemAtPosition(i)).getTitle());
        // A long press on the first home cell opens the editor for a result, with request code
        // 102.
        home.getOnItemLongClickListener().onItemLongClick(home, home.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(browser.get()).getNextStartedActivityForResult();
        assertEquals(102, edit.requestCode);

        // The editor lists the home's cells; one removed is gone from the home on return (result 200)
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        GridView grid = editor.findViewById(R.id.edit_dragGridView);
        assertEquals(cells.size(), grid.getCount());
        // Only laid-out children are compared, since the grid can hold more cells than fit on a
        // 1080×1920 screen.
        assertEquals(cells.subList(0, grid.getChildCount()), titles(editor, grid));
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure2).performClick();
        editor.findViewById(R.id.back).performClick();
        // The editor's result is delivered back, and pause/resume makes the home reload its grid
        // from the saved order.
        shadowOf(browser.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        browser.pause().resume();
        cells.remove(1);
        BrowserTestSupport.assertShows(home, cells.toArray(new String[0]));
        assertEquals(cells.size(), home.getCount());
        server.stop();
    }

    private static String text(EditActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static List<String> titles(EditActivity editor, GridView grid) {
        // Pending posts run first, then a layout pass so that getChildAt reflects the adapter's
        // current order.
        shadowOf(Looper.getMainLooper()).idle();
        CoreTestSupport.layout(editor.getWindow().getDecorView(), 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return out;
    }

    private static void touch(GridView grid, int action, View cell) {
        // Touches at the cell's centre in grid coordinates, with downTime 0 for every event of the
        // gesture.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event lets the grid's posted drag handling run before the next event.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
