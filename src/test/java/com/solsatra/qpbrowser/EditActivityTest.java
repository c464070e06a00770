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
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The home-shortcut editor as a long press on the home grid opens it (EditActivity). */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortcutsAreRemovedAndDraggedAndTheWeatherShows() throws Exception {
        StubServer server = StubServer.start();
        BrowserTestSupport.newProcess(server.baseUrl(), false);
        HistoryDao dao = BrowserTestSupport.setUpAsSplash(false);
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) dao.addPage(shortcut(title));
        PreferenceStore.setCurrentChoiceCity(app, "海淀,北京");   // area,city as the city screen keeps it

        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        View banner = editor.findViewById(R.id.layout_weather);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        StubServer.Recorded asked = server.requests("/AppSettings.ashx").get(0);
        assertEquals("19", asked.param("type"));
        assertEquals("北京", asked.param("city"));
        assertEquals("海淀", asked.param("area"));
        assertEquals("海淀", text(editor, R.id.city));
        assertEquals("多云", text(editor, R.id.weather_tv));
        assertEquals("18°", text(editor, R.id.temperature_tv));
        assertEquals("良68", text(editor, R.id.pollution_tv));

        GridView grid = editor.findViewById(R.id.edit_dragGridView);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(editor, grid));

        // The cell's delete mark, confirmed: gone from the grid and the database
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure2).performClick();
        assertEquals(List.of("Alpha", "Gamma"), titles(editor, grid));
        assertEquals(2, dao.getAllPages().size());

        // Hold Gamma, drag it onto Alpha, let go; leaving the screen saves the order (result 200)
        View from = grid.getChildAt(1), to = grid.getChildAt(0);
        touch(grid, MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, MotionEvent.ACTION_MOVE, to);
        touch(grid, MotionEvent.ACTION_UP, to);
        assertEquals(List.of("Gamma", "Alpha"), titles(editor, grid));
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(200, shadowOf(editor).getResultCode());
        List<String> saved = new ArrayList<>();
        for (PageInfoEntity page : dao.getAllPages()) saved.add(page.getTitle());
        assertEquals(List.of("Gamma", "Alpha"), saved);
        server.stop();
    }

    /** As the bookmark list's add button and the editor's save write a shortcut (columns crosswise). */
    private static PageInfoEntity shortcut(String title) {
        PageInfoEntity page = new PageInfoEntity();
        page.setIconUrl("https://" + title.toLowerCase() + ".example/");
        page.setOriginalUrl(title);
        page.setTitle("");
        page.setUrl("#46a3dc");
        return page;
    }

    private static String text(EditActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static List<String> titles(EditActivity editor, GridView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        CoreTestSupport.layout(editor.getWindow().getDecorView(), 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return out;
    }

    private static void touch(GridView grid, int action, View cell) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
